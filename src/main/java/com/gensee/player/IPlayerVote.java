/*
 * Vote module's access to the player: its own user info and submitting a vote group.
 */
package com.gensee.player;

import com.gensee.routine.UserInfo;
import com.gensee.vote.VotePlayerGroup;

/**
 * 投票模块访问接口
 */
public interface IPlayerVote {

    UserInfo getSelfInfo();

    void voteSubmit(VotePlayerGroup group);
}
