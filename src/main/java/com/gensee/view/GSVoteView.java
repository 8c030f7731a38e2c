/*
 * Shows the title of the latest published vote or vote result in a text view, and submits that
 * vote when the view is clicked. Vote callbacks may arrive off the UI thread, so show posts the
 * update to the view's own thread. That way the stored group and the shown text change together.
 */
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.gensee.player.IPlayerVote;
import com.gensee.vote.OnVoteListener;
import com.gensee.vote.VotePlayerGroup;

/**
 * 简单投票视图：显示当前投票的标题，点击提交已选的答案
 */
public class GSVoteView extends TextView implements OnVoteListener, View.OnClickListener {
    private IPlayerVote voteHandle;
    private VotePlayerGroup voteGroup;

    public GSVoteView(Context context) {
        this(context, null);
    }

    public GSVoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setModuleHandle(IPlayerVote handle) {
        voteHandle = handle;
    }

    /**
     * The group is stored inside the posted runnable, so onClick sees it only once the title
     * shows.
     */
    private void show(final VotePlayerGroup group) {
        post(new Runnable() {
            @Override
            public void run() {
                voteGroup = group;
                setText(group.getM_strText());
            }
        });
    }

    @Override
    public void onVotePublish(VotePlayerGroup group) {
        show(group);
    }

    @Override
    public void onVotePublishResult(VotePlayerGroup group) {
        show(group);
    }

    @Override
    public void onVotePostUrl(String url, long time) {
    }

    @Override
    public void onVoteSubmitRet(int ret) {
    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing before setModuleHandle, before any vote arrives, or once the shown
        // group is a published result.
        if (voteHandle != null && voteGroup != null && !voteGroup.isM_bPublishResult()) {
            voteHandle.voteSubmit(voteGroup);
        }
    }
}
