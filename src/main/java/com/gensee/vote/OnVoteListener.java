/*
 * Callbacks through which published votes and results, third-party vote URLs and submit outcomes
 * reach listeners such as vote views.
 */
package com.gensee.vote;

/**
 * 投票（含答题卡）事件回调
 */
public interface OnVoteListener {

    void onVotePublish(VotePlayerGroup group);

    void onVotePublishResult(VotePlayerGroup group);

    /** 第三方投票地址 */
    void onVotePostUrl(String url, long time);

    /** 提交未完成：1 强制投票有题未答，2 一题都没答 */
    void onVoteSubmitRet(int ret);
}
