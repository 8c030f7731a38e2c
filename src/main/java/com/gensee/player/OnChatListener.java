package com.gensee.player;

import com.gensee.entity.ChatMsg;

/**
 * 聊天事件回调
 */
public interface OnChatListener {

    /**
     * Private messages come here, public ones through onChatWithPublic.
     */
    void onChatWithPerson(ChatMsg msg);

    void onChatWithPublic(ChatMsg msg);

    /** 个人被禁言 */
    void onMute(boolean isMute);

    /** 全体禁言 */
    void onRoomMute(boolean isMute);

    void onPublish(boolean isPlaying);

    /** type 为 "user" 时 id 是用户id，否则是消息id */
    void onChatcensor(String type, String id);

    void onReconnection();

    /** 站点是否允许学生私聊 */
    void onStuPriChat(boolean enable);
}
