/*
 * Ties a question box and send button to a Q&A list. A question typed here is sent through the
 * player handle, unless a mute flag stops it, and then shown locally. Each question or answer the
 * player reports through onQa is wrapped the same way in an RtQaMsg and passed to AbstractQaImpl.
 * The shared QaMsgQueue reports list changes back to the inner QaLv, which turns each one into a
 * handler message. initView has to run before sendQa or onQa, since both use mQaImpl and the views
 * it creates.
 */
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.holder.qa.impl.AbstractQaImpl;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.player.IPlayerQA;
import com.gensee.player.OnQaListener;
import com.gensee.routine.UserInfo;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.ThreadPool;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * 问答视图：提问输入与问答列表，子类提供布局与列表适配器
 */
public abstract class GSQaView extends GsAbsView implements OnQaListener {
    private static final String TAG = "GSQaView";

    private IPlayerQA mQaHandle;
    private EditText edtQa;
    private QaLv mQaLv;
    private AbstractQaImpl mQaImpl;
    /**
     * Both flags are written by the onQaMute and onRoomMute callbacks and read by sendQa on a
     * click; volatile lets a write on one thread be seen on another.
     */
    private volatile boolean isQaMute;
    private volatile boolean isRoomMute;

    public GSQaView(Context context) {
        this(context, null);
    }

    public GSQaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GSQaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setModuleHandle(IPlayerQA handle) {
        mQaHandle = handle;
    }

    /**
     * Gives null until setModuleHandle has supplied a handle.
     */
    private UserInfo getSelf() {
        return mQaHandle == null ? null : mQaHandle.getSelfInfo();
    }

    @Override
    protected void initView(View view) {
        edtQa = (EditText) view.findViewById(getQaEditId());
        view.findViewById(getSendBtnId()).setOnClickListener(this);
        mQaLv = new QaLv();
        mQaLv.initView(view);
        // From here on the shared queue reports list changes to mQaLv.
        QaMsgQueue.getIns().setOnQaHolderListener(mQaLv);
        mQaImpl = new AbstractQaImpl();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getSendBtnId()) {
            // The text is trimmed, so a question of only spaces arrives as empty and sendQa drops
            // it.
            sendQa(edtQa.getText().toString().trim());
        }
    }

    /**
     * 问答关闭时不发；自己被禁止提问时只在本地显示
     */
    private void sendQa(String question) {
        // On an empty question, room mute or missing handle, nothing is sent or shown, and the
        // text stays in the box.
        if (question.length() == 0 || isRoomMute || mQaHandle == null) {
            return;
        }
        // Each question gets a fresh random id; under question mute it becomes "<uuid>_self" and
        // is shown only on this device, never passed to question().
        String questId = UUID.randomUUID().toString();
        if (isQaMute) {
            questId += "_self";
        } else {
            mQaHandle.question(questId, question);
        }
        // The question time is stored in seconds and the sort timestamp in milliseconds; for
        // example, now = 123456789 ms gives a question time of 123456.
        long now = Calendar.getInstance().getTimeInMillis();
        RtQaMsg msg = new RtQaMsg();
        msg.setQuestId(questId);
        msg.setQuestion(question);
        UserInfo selfInfo = getSelf();
        if (selfInfo != null) {
            msg.setQuestOwnerId(selfInfo.getId());
            msg.setQuestOwnerName(selfInfo.getName());
        }
        msg.setQuestTimgstamp(now / 1000);
        msg.setTimestamp(now);
        // The local copy is added right away, whether or not it went to the server.
        mQaImpl.addMsg(msg);
        edtQa.setText("");
        // Marks the list as at the bottom so the new question comes into view.
        mQaLv.setLvBottom(true);
    }

    @Override
    public void onQa(final String questId, String question, String questOwnerName, String answerId, String answer,
                     String answerOwner, int questTime, int answerTime, long questOwnerId, boolean isDelete) {
        GenseeLog.d(TAG, "onQa questId = " + questId + " isDelete = " + isDelete);
        // A delete becomes a cancel on the shared queue. Whether the question is the user's own is
        // worked out first, on the calling thread.
        if (isDelete) {
            UserInfo selfInfo = getSelf();
            // Without a handle or self info, the deleted question counts as someone else's.
            final boolean self = selfInfo != null && selfInfo.getId() == questOwnerId;
            // The cancel runs on ThreadPool rather than on the callback thread.
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    QaMsgQueue.getIns().cancelQaMsg(questId, self);
                }
            });
            return;
        }
        RtQaMsg msg = new RtQaMsg();
        msg.setQuestId(questId);
        msg.setQuestion(question);
        msg.setQuestOwnerName(questOwnerName);
        msg.setQuestOwnerId(questOwnerId);
        // questTime and answerTime are stored as they come, with no conversion. timestamp gets the
        // local receive time in milliseconds.
        msg.setQuestTimgstamp(questTime);
        msg.setAnswerId(answerId);
        msg.setAnswer(answer);
        msg.setAnswerOwner(answerOwner);
        msg.setAnswerTimestamp(answerTime);
        msg.setTimestamp(Calendar.getInstance().getTimeInMillis());
        mQaImpl.addMsg(msg);
    }

    @Override
    public void onQaMute(boolean isMute) {
        isQaMute = isMute;
    }

    @Override
    public void onRoomMute(boolean isMute) {
        isRoomMute = isMute;
    }

    /**
     * Clears both mute flags so a reused view starts unmuted; needs initView to have created
     * mQaImpl.
     */
    public void release() {
        mQaImpl.release();
        isQaMute = false;
        isRoomMute = false;
    }

    /**
     * Resource ids and adapter come from the subclass's layout.
     */
    protected abstract int getQaLvId();

    protected abstract int getQaEditId();

    protected abstract int getSendBtnId();

    protected abstract AbstractAdapter getQaAdapter(Context context);

    /**
     * Connects QaMsgQueue callbacks to the message handling of QaLvView; callbacks for the "own
     * questions" list do nothing here.
     */
    protected class QaLv extends QaLvView implements QaMsgQueue.OnQaHolderListener {

        @Override
        protected void initView(View view) {
            super.initView(view);
            // The subclass supplies the adapter, which is set on the lvChat list from QaLvView.
            adapter = getQaAdapter(GSQaView.this.getContext());
            lvChat.setAdapter(adapter);
        }

        @Override
        protected int getLvId() {
            return getQaLvId();
        }

        /**
         * Pull-to-refresh and load-more run the queue work on ThreadPool, not the calling thread.
         */
        @Override
        protected void refresh() {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    QaMsgQueue.getIns().onMessageFresh();
                }
            });
        }

        @Override
        protected void loadMore() {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    QaMsgQueue.getIns().onMessageLoadMore();
                }
            });
        }

        /**
         * Sends the list as the message object, with the latest flag in its data bundle under
         * QALATEST, through QaLvView's obtainMessage and sendMessage.
         */
        private void post(int what, List<RtQaMsg> list, boolean latest) {
            android.os.Message msg = obtainMessage(what, list);
            msg.getData().putBoolean(QALATEST, latest);
            sendMessage(msg);
        }

        @Override
        public void refreshMsg(List<RtQaMsg> msgList, boolean bLatest) {
            post(NEW_QA_MSG, msgList, bLatest);
        }

        @Override
        public void onPullMsg(List<RtQaMsg> msgList, boolean bLatest) {
            post(NEW_QA_REFRESH, msgList, bLatest);
        }

        @Override
        public void onLoadMsg(List<RtQaMsg> msgList, boolean bLatest) {
            post(NEW_QA_LOADMORE, msgList, bLatest);
        }

        @Override
        public void onCancelMsg(List<RtQaMsg> msgList, boolean bLatest) {
            post(QA_CANCEL_PUB, msgList, bLatest);
        }

        @Override
        public boolean isLvBottom() {
            return getLvBottom();
        }

        /**
         * Gives 0 when there is no handle or no self info.
         */
        @Override
        public long getSelfUserId() {
            UserInfo selfInfo = getSelf();
            return selfInfo == null ? 0 : selfInfo.getId();
        }

        // 本视图没有“只看我”列表
        @Override
        public void onCancelSelfMsg(List<RtQaMsg> msgList, boolean bLatest) {
        }

        /**
         * These own-list callbacks are left empty because this view has only the one list.
         */
        @Override
        public void refreshSelfMsg(List<RtQaMsg> msgList, boolean bLatest) {
        }

        @Override
        public void onPullSelfMsg(List<RtQaMsg> msgList, boolean bLatest) {
        }

        @Override
        public void onLoadSelfMsg(List<RtQaMsg> msgList, boolean bLatest) {
        }

        /**
         * There is no own list, so it is never reported at its bottom.
         */
        @Override
        public boolean isSelfLvBottom() {
            return false;
        }

        @Override
        public void onNewMsgCount(int nNewCount) {
        }

        /**
         * A clear from the queue leaves this view unchanged.
         */
        @Override
        public void clear() {
        }
    }
}
