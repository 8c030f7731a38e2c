/*
 * On-demand chat entry that adds a time offset from the start of the course and a receiver id.
 */
package com.gensee.entity.chat;

/**
 * 点播聊天消息
 */
public class VodChatMessage extends PublicMessage {
    /** 相对课程开始的时间，毫秒 */
    private long relativeTime;
    private long receiveUserId;

    public long getRelativeTime() {
        return relativeTime;
    }

    public void setRelativeTime(long relativeTime) {
        this.relativeTime = relativeTime;
    }

    public long getReceiveUserId() {
        return receiveUserId;
    }

    public void setReceiveUserId(long receiveUserId) {
        this.receiveUserId = receiveUserId;
    }

    /**
     * getSendRole and setSendRole are aliases for the base senderRole, so both names read and
     * write the same value.
     */
    public int getSendRole() {
        return getSenderRole();
    }

    public void setSendRole(int role) {
        setSenderRole(role);
    }
}
