/*
 * Holds one chat message tagged "chat", built either from content, rich text, message type and id,
 * or from sender, content, rich text and a group flag; both constructors stamp the local clock
 * time. The getters derive values the constructor may have left unset: the group flag and the
 * message type fill in for each other, and rich text falls back to plain content. The validity
 * checks read the raw fields, so those fallbacks never make a message pass. The XML hooks produce
 * and read nothing.
 */
package com.gensee.entity;

import android.content.Context;

import com.gensee.utils.StringUtil;

import org.w3c.dom.Node;

/**
 * event: chat
 * 
 */
public class ChatMsg extends EmsMsg {

    private static final long serialVersionUID = 808834629165790017L;

    /** 群聊 */
    private boolean isGroup = false;

    // 0:公聊;1: 嘉宾聊天;2: 私聊
    public static final int CHAT_MSG_TYPE_PUBLIC = 0;
    public static final int CHAT_MSG_TYPE_PANELIST = 1;
    public static final int CHAT_MSG_TYPE_PRIVATE = 2;
    /** 消息类型，-1 表示未设置 */
    private int chatMsgType = -1;

    private String censorType;

    private String content;
    /** 带表情的内容 */
    private String richText;

    private long receiverId;

    private String groupId;
    /** 消息ID */
    private String id;

    /** 手机本地时间戳 */
    private long timeStamp;

    private int chatId;

    public ChatMsg(){
        // Both other constructors chain here, so every instance passes the "chat" tag to the
        // superclass.
        super("chat");
    }

    public ChatMsg(String smg, String rich, int _chatMsgType, String _id) {
        this();
        this.content = smg;
        this.richText = rich;
        this.chatMsgType = _chatMsgType;
        id = _id;
        // Creation time in milliseconds on the device clock; setTimeStamp can replace it later.
        timeStamp = System.currentTimeMillis();
    }

    /**
     * The type stays -1 here, so getChatMsgType derives it from the isGroup flag.
     */
    public ChatMsg(long senderId, String sender, String content, String richText, boolean isGroup) {
        this();
        this.isGroup = isGroup;
        this.content = content;
        this.richText = richText;
        setSender(sender);
        setSenderId(senderId);
        timeStamp = System.currentTimeMillis();
    }

    @Override
    protected String getXml() {
        // Produces no XML, and onXmlNode returns this without reading the node, so neither hook
        // changes any field.
        return "";
    }

    @Override
    protected BaseMsg onXmlNode(Context ctx, Node node) {
        return this;
    }

    public boolean isGroup() {
        // Either source counts: isGroup false with type 0 gives true, while isGroup false with the
        // unset type -1 gives false.
        return isGroup ? isGroup : chatMsgType == 0;
    }

    public void setGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public String getContent() {
        return content == null ? "" : content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRichText() {
        // An empty or null rich text falls back to content: rich "" and content "hi" gives "hi",
        // and both null gives "".
        return (richText == null || "".equals(richText)) ? getContent() : richText;
    }

    public void setRichText(String richText) {
        this.richText = richText;
    }

    public long getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(long id) {
        receiverId = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getChatId() {
        return chatId;
    }

    public void setChatId(int chatId) {
        this.chatId = chatId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getChatMsgType() {
        // Reads the isGroup field, not isGroup(): an unset type becomes 0 (public) when the flag
        // is true, else 2 (private).
        return chatMsgType == -1 ? (isGroup ? 0 : 2) : chatMsgType;
    }

    public void setChatMsgType(int chatMsgType) {
        this.chatMsgType = chatMsgType;
    }

    public String getCensorType() {
        return censorType;
    }

    public void setCensorType(String censorType) {
        this.censorType = censorType;
    }

    public boolean isPubValid() {
        // Checks the raw content and richText fields rather than the getters, so an empty rich
        // text fails even when content is set.
        return !StringUtil.isEmpty(getId()) && !StringUtil.isEmpty(content)
                && !StringUtil.isEmpty(richText);
    }

    public boolean isPriValid() {
        // A receiverId of 0 counts as no receiver.
        return (receiverId != 0) && isPubValid();
    }

    public boolean isPlayerPriValid() {
        // A chatId of 0 counts as unset.
        return (chatId != 0) && isPubValid();
    }

    @Override
    public String toString() {
        // Prints the raw fields, so an unset type shows as -1 and a missing text shows as null.
        return "ChatMsg [content=" + content + ", richText=" + richText + ", receiverId="
                + receiverId + ", chatId=" + chatId + ", chatMsgType=" + chatMsgType + ", id=" + id
                + "]";
    }
}
