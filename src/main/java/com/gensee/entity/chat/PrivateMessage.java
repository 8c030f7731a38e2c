/*
 * Private chat message that adds the receiver's id and name to the base fields. The peer chat id
 * used for private chat lives in the base class.
 */
package com.gensee.entity.chat;

/**
 * 私聊消息
 */
public class PrivateMessage extends AbsChatMessage {
    private long receiveUserId;
    private String receiveName;

    public long getReceiveUserId() {
        return receiveUserId;
    }

    public void setReceiveUserId(long receiveUserId) {
        this.receiveUserId = receiveUserId;
    }

    public String getReceiveName() {
        return receiveName;
    }

    public void setReceiveName(String receiveName) {
        this.receiveName = receiveName;
    }
}
