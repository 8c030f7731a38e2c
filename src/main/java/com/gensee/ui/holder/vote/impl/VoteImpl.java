/*
 * Receives vote events from the live-session vote SDK and routes each group by type. Groups whose
 * vote type is "publish_card" or "publish_cardresult" go straight to the card listener. Every
 * other group, whether a new vote or its results, joins a queue and is shown one at a time through
 * the holder listener. After one group is shown, the queue stays closed until popNextVoteGroup
 * reopens it. The ids of groups whose results were published are remembered for isVoteFinish.
 */
package com.gensee.ui.holder.vote.impl;

import com.gensee.utils.GenseeLog;
import com.gensee.vote.OnVoteListener;
import com.gensee.vote.VotePlayerAnswer;
import com.gensee.vote.VotePlayerGroup;
import com.gensee.vote.VotePlayerQuestion;

import java.util.ArrayList;
import java.util.List;

public class VoteImpl implements OnVoteListener {
    private static final String TAG = "VoteImpl";

    /**
     * Gate for showing the next queued group; starting true lets the first arriving group show at
     * once, each pop sets it false and only popNextVoteGroup sets it back.
     */
    private boolean bNeedPop = true;

    /**
     * True once onVotePublishResult has recorded this id; ids are never removed here, so the
     * answer stays true for the object's lifetime.
     */
    public boolean isVoteFinish(String voteId) {
        return haveFinishList.contains(voteId);
    }

    /**
     * FIFO of non-card groups waiting to be shown, guarded by lock together with bNeedPop.
     */
    private List<VotePlayerGroup> voteGroupList = new ArrayList<>();
    /**
     * Holds each id at most once because onVotePublishResult checks contains before adding.
     */
    private List<String> haveFinishList = new ArrayList<>();

    private Object lock = new Object();

    /**
     * Appending and trying to pop under one lock keeps a concurrent popNextVoteGroup from showing
     * the same head twice.
     */
    private void addVoteGroup(VotePlayerGroup group) {
        synchronized (lock) {
            voteGroupList.add(group);
            _popVoteGroup();
        }
    }

    /**
     * Callers must hold lock. If two groups arrive back to back, the first is removed and shown,
     * bNeedPop becomes false, and the second waits. With no listener set, groups pile up and
     * nothing is shown.
     */
    private void _popVoteGroup() {
        if (voteGroupList.size() <= 0) {
            return;
        }

        if (null != onVoteReceiverHolderListener && bNeedPop) {
            dismissPopMoreWindow();

            VotePlayerGroup voteGroup = voteGroupList.remove(0);
            onVoteReceiverHolderListener.onPopVoteGroup(voteGroup);

            bNeedPop = false;
        }
    }

    /**
     * With an empty queue the gate stays open, so the next group to arrive is shown immediately.
     */
    public void popNextVoteGroup(boolean force) {
        synchronized (lock) {
            bNeedPop = true;
            _popVoteGroup();
        }
    }

    /**
     * True as soon as any non-text question has an answer flagged correct; text questions never
     * count, and a group without questions gives false.
     */
    private boolean isHaveCorrected(VotePlayerGroup group) {
        for (VotePlayerQuestion question : group.getM_questions()) {
            boolean bCorrect = false;
            if ("text".equals(question.getM_strType())) {//文本
                bCorrect = false;
            } else {
                for (VotePlayerAnswer votePlayerAnswer : question.getM_answers()) {
                    if (votePlayerAnswer.isM_bCorrect()) {
                        bCorrect = true;
                        break;
                    }
                }
            }
            if (bCorrect) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onVotePublish(VotePlayerGroup group) {
        GenseeLog.i(TAG, "onVotePublish");

        // With no card listener set, card events are dropped rather than queued.
        if (isVoteCard(group)) {
            if (null != onCardImplListener) {
                GenseeLog.i(TAG, "onVotePublish card ");
                onCardImplListener.onCardPublish(group);
            }
        } else {
            GenseeLog.i(TAG, "onVotePublish vote");
            addVoteGroup(group);
        }
    }

    @Override
    public void onVotePostUrl(String s, long l) {

    }

    @Override
    public void onVoteSubmitRet(int i) {

    }

    @Override
    public void onVotePublishResult(VotePlayerGroup group) {
        GenseeLog.i(TAG, "onVotePublishResult");
        // The id is recorded before dispatch, so isVoteFinish already returns true when a listener
        // handles this result.
        if (!haveFinishList.contains(group.getM_strId())) {
            haveFinishList.add(group.getM_strId());
        }
        if (isVoteCard(group)) {
            GenseeLog.i(TAG, "onVotePublishResult card result");
            if (null != onCardImplListener) {
                onCardImplListener.onCardResultPublish(group);
            }
        } else {
            GenseeLog.i(TAG, "onVotePublishResult vote result");
            addVoteGroup(group);
        }
    }

    private void dismissPopMoreWindow() {
    }

    private OnVoteReceiverHolderListener onVoteReceiverHolderListener;

    public interface OnVoteReceiverHolderListener {
        public void onPopVoteGroup(VotePlayerGroup group);
    }

    public void setOnVoteReceiverHolderListener(OnVoteReceiverHolderListener listener) {
        this.onVoteReceiverHolderListener = listener;
    }

    private OnCardImplListener onCardImplListener;

    public interface OnCardImplListener {

        void onCardPublish(VotePlayerGroup group);

        void onCardResultPublish(VotePlayerGroup group);

        void onCardEnd();

        void onCardSubmit(long id, int[] answers);
    }

    public void setOnCardImplListener(OnCardImplListener cardImplListener) {
        this.onCardImplListener = cardImplListener;
    }

    /**
     * A null group counts as a non-card and would take the queue path.
     */
    private static boolean isVoteCard(VotePlayerGroup group) {
        if (null == group) {
            return false;
        }

        String voteType = group.getVoteType();
        return "publish_card".equals(voteType) || "publish_cardresult".equals(voteType);

    }
}
