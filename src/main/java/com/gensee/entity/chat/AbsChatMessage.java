/*
 * Mutable base for every chat list entry. It holds the local row id, message id, plain and rich
 * text, local time, sender id, name and role, a peer chat id and a read flag. Subclasses either
 * add receiver data (private and on-demand messages) or only mark the kind of message (public,
 * system, tip, red packet). Because toString uses the runtime class's simple name, log lines show
 * which subtype a message is.
 */
package com.gensee.entity.chat;

/**
 * 聊天列表中的一条消息
 */
public abstract class AbsChatMessage {
    /** 本地库中的行号，按它排序和分页 */
    private long rowId;
    private String id;
    private String text;
    private String rich;
    /** 本地时间，毫秒 */
    private long time;
    private long sendUserId;
    private String sendUserName;
    private int senderRole;
    /**
     * An int chat id, kept apart from the long sendUserId.
     */
    private int chatId;
    /** 1 未读，0 已读 */
    private int readFlag;

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getRich() {
        return rich;
    }

    public void setRich(String rich) {
        this.rich = rich;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getSendUserId() {
        return sendUserId;
    }

    public void setSendUserId(long sendUserId) {
        this.sendUserId = sendUserId;
    }

    public String getSendUserName() {
        return sendUserName;
    }

    public void setSendUserName(String sendUserName) {
        this.sendUserName = sendUserName;
    }

    public int getSenderRole() {
        return senderRole;
    }

    public void setSenderRole(int senderRole) {
        this.senderRole = senderRole;
    }

    /** 对方（收到的为发送者，自己发的私聊为接收者）的聊天id，私聊时用 */
    public int getChatId() {
        return chatId;
    }

    public void setChatId(int chatId) {
        this.chatId = chatId;
    }

    /**
     * A new message starts with readFlag 0, which means read, until setReadFlag(1) marks it
     * unread.
     */
    public int getReadFlag() {
        return readFlag;
    }

    /**
     * Accepts any int, but only 1 and 0 carry a defined meaning.
     */
    public void setReadFlag(int readFlag) {
        this.readFlag = readFlag;
    }

    @Override
    public String toString() {
        // For a private message this prints "PrivateMessage [id=...". The rich text, time, row id
        // and readFlag are left out.
        return getClass().getSimpleName() + " [id=" + id + ", sender=" + sendUserName + "(" + sendUserId
                + "), text=" + text + "]";
    }
}
