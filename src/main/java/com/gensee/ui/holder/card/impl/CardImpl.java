package com.gensee.ui.holder.card.impl;

import com.gensee.ui.holder.vote.impl.VoteImpl;
import com.gensee.vote.VotePlayerGroup;

/**
 * Forwards vote-card events to one optional holder listener; with no listener set, every event is
 * dropped silently.
 */
public class CardImpl implements VoteImpl.OnCardImplListener {

    private OnCardHolderListener onCardHolderListener;

    @Override
    public void onCardPublish(VotePlayerGroup votePlayerGroup) {
        if (onCardHolderListener != null) {
            onCardHolderListener.onCardPublish(votePlayerGroup);
        }
    }

    @Override
    public void onCardResultPublish(VotePlayerGroup votePlayerGroup) {
        if (onCardHolderListener != null) {
            onCardHolderListener.onCardResultPublish(votePlayerGroup);
        }
    }

    @Override
    public void onCardEnd() {
        if (onCardHolderListener != null) {
            onCardHolderListener.onCardEnd();
        }
    }

    /**
     * Submissions are ignored here, so a card answer produces no callback to the holder listener.
     */
    @Override
    public void onCardSubmit(long voteId, int[] res) {

    }





    public interface OnCardHolderListener {
        void onCardPublish(VotePlayerGroup votePlayerGroup);

        void onCardResultPublish(VotePlayerGroup votePlayerGroup);

        /**
         * 答题卡结束触发
         */
        void onCardEnd();
    }

    /**
     * Only one listener is kept; setting another replaces it, and null turns forwarding off.
     */
    public void setOnCardHolderListener(OnCardHolderListener onCardHolderListener) {
        this.onCardHolderListener = onCardHolderListener;
    }
}
