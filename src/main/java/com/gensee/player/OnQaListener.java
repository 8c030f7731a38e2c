package com.gensee.player;

/**
 * 问答事件回调
 */
public interface OnQaListener {

    /**
     * @param questId        问题id
     * @param question       问题内容
     * @param questOwnerName 提问人
     * @param answerId       回答id
     * @param answer         回答内容，未回答时为空
     * @param answerOwner    回答人
     * @param questTime      提问时间（秒）
     * @param answerTime     回答时间（秒）
     * @param questOwnerId   提问人id
     * @param isDelete       问题被删除
     */
    void onQa(String questId, String question, String questOwnerName, String answerId, String answer,
              String answerOwner, int questTime, int answerTime, long questOwnerId, boolean isDelete);

    /** 个人被禁止提问 */
    void onQaMute(boolean isMute);

    /** 问答关闭 */
    void onRoomMute(boolean isMute);
}
