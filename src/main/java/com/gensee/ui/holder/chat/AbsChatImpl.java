package com.gensee.ui.holder.chat;

import com.gensee.routine.UserInfo;
import com.gensee.ui.holder.chat.impl.RTChatImpl;

/**
 * 文档作用：聊天功能接口
 */

public interface AbsChatImpl {
    /**
     * Chat operations the UI holders depend on, separate from any concrete session implementation.
     */
    public boolean getChatEnable();

    public void sendPublicMsg(String message, String msgId);

    public void sendPrivateMsg(String msg, String richText, UserInfo userInfo);

    public int getChatMode();

    public void release();

    void setOnChatModeChangeListener(RTChatImpl.OnChatModeChangeListener chatModeChangeListener);
}
