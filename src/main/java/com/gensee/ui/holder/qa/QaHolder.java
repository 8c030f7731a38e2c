package com.gensee.ui.holder.qa;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.gensee.core.PlayerLive;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.routine.UserInfo;
import com.gensee.ui.holder.InputBottomHolder;
import com.gensee.ui.holder.bottom.QcInputBottomHolder;
import com.gensee.ui.holder.chat.NewMsgHolder;
import com.gensee.ui.holder.qa.impl.QaAdapter;
import com.gensee.ui.holder.qa.impl.QaImpl;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.ResManager;
import com.gensee.utils.ThreadPool;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main question-and-answer list. It relays queue callbacks to its own handler, switches between
 * the full list and the self-only list in mSelfHolder, and keeps the answer-expansion state for
 * both lists.
 */
public class QaHolder extends BaseQaHolder implements QaMsgQueue.OnQaHolderListener, InputBottomHolder.OnQaBottomListener, QaAdapter.OnQaAdapterListener,
        QaSelfHolder.OnQaSelfListener, AdapterView.OnItemLongClickListener, View.OnTouchListener, NewMsgHolder.OnNewMsgListener {


    private QcInputBottomHolder mInputBottomHolder;
    
    private QaImpl qaImpl;
    private QaSelfHolder mSelfHolder;
    private NewMsgHolder mNewMsgHolder;
    /**
     * Answer expansion state keyed by message id. QaSelfHolder reads and writes it through
     * OnQaSelfListener, so both lists share it.
     */
    private Map<String, Boolean> answerExpandMap;

    /**
     * Raw screen coordinates of the latest touch on the list, used to place the copy popup on a
     * long click.
     */
    private int nowRawX;
    private int nowRawY;


    public QaHolder(View parent, Object impl) {
        super(parent, impl);
        findViewById(ResManager.getId("qa_view_layout_root")).setBackgroundDrawable(getContext().getResources().getDrawable(ResManager.getColorId("chat_bg")));
        qaImpl = (QaImpl) impl;

        // Registers this holder for queue callbacks, so it receives every refresh, pull, load and
        // cancel result.
        QaMsgQueue.getIns().setOnQaHolderListener(this);
        answerExpandMap = new HashMap<>();
        clear();
    }


    @Override
    protected void initComp(Object impl) {
        super.initComp(impl);
        View emptyview = findViewById(ResManager.getId("ly_qa_empty"));
        emptyview.setVisibility(View.VISIBLE);
        emptyview.setBackgroundDrawable(getContext().getResources().getDrawable(ResManager.getColorId("chat_bg")));
        lvChat.setEmptyView(emptyview);

        adapter = new QaAdapter();
        lvChat.setAdapter(adapter);

        adapter.setOnQaAdapterListener(this);
        lvChat.setOnItemLongClickListener(this);
        lvChat.setOnTouchListener(this);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lvChat.getLayoutParams();
        int margin = GenseeUtils.dp2px(getContext(), 10);
        layoutParams.setMargins(margin, 0, margin, 0);
        lvChat.setLayoutParams(layoutParams);

        // The divider height reuses the 10 dp side margin, so rows are spaced as far apart as they
        // are inset.
        lvChat.setDivider(new ColorDrawable(Color.parseColor("#F5F5F5")));
        lvChat.setDividerHeight(margin);

        mSelfHolder = new QaSelfHolder(findViewById(ResManager.getId("public_qa_my_ly")), null);
        mSelfHolder.setOnQaSelfListener(this);

        mNewMsgHolder = new NewMsgHolder(findViewById(ResManager.getId("new_msg_ly")), null);
        mNewMsgHolder.setOnNewMsgListener(this);

    }

    @Override
    public void show(boolean show) {
        rootView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initData(Object impl) {

    }

    @Override
    public void clear() {

    }

    @Override
    public void notifyView(int pos, int dHeight) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean isLvBottom() {
        return getLvBottom();
    }


    /**
     * Packs the list and the complete flag into one message for this holder's handler. The flag
     * travels in the bundle under "QALATEST", and each caller passes its own what code.
     */
    private void refreshMsg(int what, List<RtQaMsg> rtMsgList, boolean complete) {

        Message msg = new Message();
        msg.obj = rtMsgList;
        msg.what = what;

        Bundle bundle = new Bundle();
        bundle.putBoolean("QALATEST", complete);
        msg.setData(bundle);

        sendMessage(msg);
    }


    @Override
    public void refreshMsg(List<RtQaMsg> rtMsgList, boolean complete) {
        refreshMsg(20000, rtMsgList, complete);
    }

    @Override
    public void onPullMsg(List<RtQaMsg> rtMsgList, boolean complete) {
        refreshMsg(20004, rtMsgList, complete);
    }

    @Override
    public void onLoadMsg(List<RtQaMsg> rtMsgList, boolean complete) {
        refreshMsg(20005, rtMsgList, complete);
        // Messages are marked read only after a complete batch, stamped with the current time, off
        // the UI thread.
        if (complete) {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    QaMsgQueue.getIns().updateRtQaMsgReadFlag(Calendar.getInstance().getTimeInMillis());
                }
            });

        }
    }

    public void setQcInputBottomHolder(QcInputBottomHolder inputBottomHolder) {
        mInputBottomHolder = inputBottomHolder;
        if (mInputBottomHolder != null) {
            mInputBottomHolder.setOnQaBottomListener(this);
        }
    }

    @Override
    public void sendQaMsg(String msg) {
        if (qaImpl != null) {
            qaImpl.sendQaMsg(msg);
        }
        if (mInputBottomHolder == null) { //避免报错
            return;
        }
        // After sending, jump to the newest messages of whichever list is showing, unless it
        // already sits at the bottom with the latest batch loaded.
        if (mInputBottomHolder.isSelfSelected()) {
            // This parses as mSelfHolder == null || (isSelfLvBottom() && isSelfQaLatest()), so a
            // null self holder always returns here.
            if (mSelfHolder == null || isSelfLvBottom() && QaMsgQueue.getIns().isSelfQaLatest()) {
                return;
            }

            // The self list is queried by user id, so nothing is fetched until the user is known.
            final UserInfo self = PlayerLive.getIns().getSelf();
            if (self == null) {
                return;
            }

            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    mSelfHolder.resetLvBottom(true);
                    QaMsgQueue.getIns().getSelfQaLatestMsg(self.getId());
                }
            });
        } else {
            if (getLvBottom() && QaMsgQueue.getIns().isQaLatest()) {
                return;
            }

            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    setLvBottom(true);
                    QaMsgQueue.getIns().getLatestQaMsgsList();
                }
            });
        }
    }

    @Override
    public void refresh() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                QaMsgQueue.getIns().onMessageFresh();
            }
        });
    }

    @Override
    public void loadMore() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                QaMsgQueue.getIns().onMessageLoadMore();
            }
        });

    }

    @Override
    public void refreshSelfMsg(final List<RtQaMsg> rtMsgList, boolean complete) {
        post(new Runnable() {
            @Override
            public void run() {
                // An empty self list shows the only-me hint in the input bar. It is posted because
                // it touches views.
                if (rtMsgList.size() <= 0 && null != mInputBottomHolder) {
                    mInputBottomHolder.onlyMeMsg(getString(ResManager.getStringId("qa_only_me")));
                }
            }
        });
        if (mSelfHolder != null) {
            mSelfHolder.refreshMsg(20002, rtMsgList, complete);
        }

    }

    @Override
    public void onPullSelfMsg(List<RtQaMsg> rtMsgList, boolean complete) {
        if (mSelfHolder != null) {
            mSelfHolder.refreshMsg(20006, rtMsgList, complete);
        }
    }

    @Override
    public void onLoadSelfMsg(List<RtQaMsg> rtMsgList, boolean complete) {
        if (mSelfHolder != null) {
            mSelfHolder.refreshMsg(20007, rtMsgList, complete);
        }
    }

    @Override
    public void querySelfMsg(boolean selected) {
        if (mSelfHolder != null) {
            mSelfHolder.show(selected);
        }
        // Selecting the self list hides the new-message badge. Deselecting shows the badge with
        // the queue's pending count, reloads the full list and drops the self list.
        if (selected) {
            showQaNewMsgs(false, 0);
            final UserInfo self = PlayerLive.getIns().getSelf();
            if (self != null) {
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        QaMsgQueue.getIns().getSelfQaLatestMsg(self.getId());
                    }
                });
            }

        } else {


            int msgCount = QaMsgQueue.getIns().getMsgCount();


            showQaNewMsgs(true, msgCount);
            QaMsgQueue.getIns().getMsgList();
            QaMsgQueue.getIns().resetSelfList();
        }

    }

    @Override
    public void onCancelSelfMsg(List<RtQaMsg> rtMsgList, boolean complete) {
        if (mSelfHolder != null) {
            mSelfHolder.refreshMsg(20008, rtMsgList, complete);
        }
    }

    @Override
    public void onCancelMsg(List<RtQaMsg> rtMsgList, boolean complete) {
        refreshMsg(20001, rtMsgList, complete);
    }

    @Override
    public int getLvWidth() {
        return lvChat.getWidth();
    }

    @Override
    public boolean isAnswerExpand(String id) {
        // An id that was never toggled reads as collapsed.
        return answerExpandMap.get(id) == null ? false : answerExpandMap.get(id);
    }

    @Override
    public void setAnswerExpand(String id, boolean expand) {
        answerExpandMap.put(id, expand);
    }

    @Override
    public boolean isSelfLvBottom() {
        return mSelfHolder != null && mSelfHolder.getLvBottom();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position is one ahead of the adapter index.
        RtQaMsg rtMsg = (RtQaMsg) adapter.getItem(position - 1);
        String a = rtMsg.getAnswer();
        View anchor = view.findViewById(ResManager.getId("tvAnsweredContent"));
        // A message without an answer copies its question text instead and anchors the popup on
        // the question view.
        if (TextUtils.isEmpty(a)) {
            a = rtMsg.getQuestion();
            anchor = view.findViewById(ResManager.getId("qa_only_question_content_tv"));
        }
        // Html.fromHtml removes the markup, so plain text is copied.
        String qa = Html.fromHtml(a).toString();
        showCopyPopupWindow(anchor, false, nowRawX, nowRawY, qa);
        // Returning false leaves the long click unconsumed.
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        nowRawX = (int) event.getRawX();
        nowRawY = (int) event.getRawY();
        // Only the coordinates are recorded. Returning false lets the list keep handling the
        // touch.
        return false;
    }

    @Override
    protected void onScrollToBottom(boolean atBottom) {
        super.onScrollToBottom(atBottom);
        // The unread count is reset only at the bottom, with the latest batch loaded and a nonzero
        // count. This keeps ordinary scrolling from rewriting read flags each time.
        if (atBottom && QaMsgQueue.getIns().isQaLatest() && QaMsgQueue.getIns().getMsgCount() != 0) {
            QaMsgQueue.getIns().setMsgCount(0);
            showQaNewMsgs(false, 0);
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    QaMsgQueue.getIns().updateRtQaMsgReadFlag(Calendar.getInstance().getTimeInMillis());
                }
            });
        }
    }

    public void showQaNewMsgs(boolean show, int num) {
        mNewMsgHolder.setNewMsg(show, num);
    }

    @Override
    public void onNewMsgCount(int count) {
        showQaNewMsgs(true, count);
    }

    @Override
    public long getSelfUserId() {
        UserInfo self = PlayerLive.getIns().getSelf();
        // 0 stands for no current user.
        return self != null ? self.getId() : 0;
    }

    @Override
    public void onNewMsgClick() {
        // A badge click pins the list to the bottom before requesting the newest batch.
        setLvBottom(true);
        QaMsgQueue.getIns().getLatestQaMsgsList();
    }
}
