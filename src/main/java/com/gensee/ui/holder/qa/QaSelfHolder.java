package com.gensee.ui.holder.qa;

import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.gensee.core.PlayerLive;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.routine.UserInfo;
import com.gensee.ui.holder.qa.impl.QaAdapter;
import com.gensee.utils.ResManager;
import com.gensee.utils.ThreadPool;

import java.util.List;

/**
 * Self-only question list shown in place of the main list. Expansion state is delegated to
 * OnQaSelfListener. Without a listener, every answer reads as collapsed and toggles are dropped.
 */
public class QaSelfHolder extends BaseQaHolder implements
        QaAdapter.OnQaAdapterListener, AdapterView.OnItemLongClickListener, View.OnTouchListener {

    private int nowRawX;
    private int nowRawY;

    private OnQaSelfListener onQaSelfListener;

    public void setOnQaSelfListener(OnQaSelfListener onQaSelfListener) {
        this.onQaSelfListener = onQaSelfListener;
    }

    public QaSelfHolder(View parent, Object impl) {
        super(parent, impl);

    }

    public void notifyVoiceReplay() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initComp(Object impl) {
        super.initComp(impl);
        findViewById(ResManager.getId("qa_view_layout_root")).setBackgroundDrawable(getContext().getResources().getDrawable(ResManager.getColorId("chat_bg")));
        lvChat.setOnItemLongClickListener(this);
        lvChat.setOnTouchListener(this);
        View emptyview = findViewById(ResManager.getId("ly_qa_empty"));
        emptyview.setVisibility(View.VISIBLE);
        emptyview.setBackgroundDrawable(getContext().getResources().getDrawable(ResManager.getColorId("doc_default_bg")));
        lvChat.setEmptyView(emptyview);
        adapter = new QaAdapter();
        adapter.setOnQaAdapterListener(this);
        lvChat.setAdapter(adapter);
    }

    @Override
    protected void initData(Object impl) {

    }

    /**
     * Same message shape as QaHolder: the list as obj, the caller's code as what, and the complete
     * flag under "QALATEST".
     */
    public void refreshMsg(int code, List<RtQaMsg> rtMsgList, boolean complete) {

        Message msg = new Message();
        msg.obj = rtMsgList;
        msg.what = code;

        Bundle bundle = new Bundle();
        bundle.putBoolean("QALATEST", complete);
        msg.setData(bundle);

        sendMessage(msg);
    }

    @Override
    public int getLvWidth() {
        return lvChat.getWidth();
    }

    @Override
    public void notifyView(final int position, final int dHeight) {
        // Scrolls only when the changed item is the last visible row (the position is offset by
        // one), and only after a 200 ms delay.
        if (position + 1 == lvChat.getLastVisiblePosition()) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    lvChat.smoothScrollByOffset(dHeight);
                }
            }, 200);
        }
    }

    @Override
    public boolean isAnswerExpand(String id) {
        return onQaSelfListener != null && onQaSelfListener.isAnswerExpand(id);
    }

    @Override
    public void setAnswerExpand(String id, boolean expand) {
        if (onQaSelfListener != null) {
            onQaSelfListener.setAnswerExpand(id, expand);
        }
    }

    @Override
    public void show(boolean show) {
        rootView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            // Every time the list is shown, it is pinned to the bottom.
            setLvBottom(true);
        }
    }

    @Override
    public void refresh() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                UserInfo selfInfo = PlayerLive.getIns().getSelf();
                // -1 is sent when no user is known yet.
                QaMsgQueue.getIns().onSelfMessageFresh(selfInfo == null ? -1 : selfInfo.getId());
            }
        });
    }

    @Override
    public void loadMore() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                UserInfo selfInfo = PlayerLive.getIns().getSelf();

                QaMsgQueue.getIns().onSelfMessageLoadMore(selfInfo == null ? -1 : selfInfo.getId());
            }
        });
    }

    /**
     * Lets QaHolder pin this list to the bottom before fetching the latest self messages.
     */
    public void resetLvBottom(boolean bottom) {
        setLvBottom(bottom);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // As in QaHolder, the position is one ahead of the adapter index, and an unanswered
        // message copies its question.
        RtQaMsg rtMsg = (RtQaMsg) adapter.getItem(position - 1);
        String a = rtMsg.getAnswer();
        View anchor = view.findViewById(ResManager.getId("tvAnsweredContent"));
        if (TextUtils.isEmpty(a)) {
            a = rtMsg.getQuestion();
            anchor = view.findViewById(ResManager.getId("qa_only_question_content_tv"));
        }

        String qa = Html.fromHtml(a).toString();

        showCopyPopupWindow(anchor, false, nowRawX, nowRawY, qa);
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Records the touch for popup placement. Returning false keeps the list's own touch
        // handling.
        nowRawX = (int) event.getRawX();
        nowRawY = (int) event.getRawY();
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * QaHolder supplies this, so both lists share one expansion map.
     */
    public interface OnQaSelfListener {
        boolean isAnswerExpand(String id);

        void setAnswerExpand(String id, boolean expand);
    }
}
