/*
 * Abstract base for messages that carry a type string plus the sender's name, id and role.
 * Subclasses supply their XML text through getXml and build a message from a parsed DOM node
 * through onXmlNode. The sender id can be set either as a long or from the lowercase string
 * attribute.
 */
package com.gensee.entity;

import android.content.Context;

import org.w3c.dom.Node;

/**
 * 带发送者的消息（ems 节点）
 */
public abstract class EmsMsg extends BaseMsg {

    private static final long serialVersionUID = 1L;

    private String type;
    private String sender;
    private long senderId;
    private int senderRole;

    public EmsMsg() {
    }

    public EmsMsg(String type) {
        this.type = type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    /**
     * 小写的 senderid 属性，数字时记为 senderId
     */
    public void setSenderid(String senderid) {
        // Parsing failures are swallowed, and null also fails to parse. A failure leaves the
        // previous senderId unchanged: "42" sets 42, while "12a" keeps the old value.
        try {
            senderId = Long.parseLong(senderid);
        } catch (Exception e) {
        }
    }

    public int getSenderRole() {
        return senderRole;
    }

    public void setSenderRole(int senderRole) {
        this.senderRole = senderRole;
    }

    protected abstract String getXml();

    /**
     * Takes an Android context and a DOM node; the result may be any BaseMsg subtype.
     */
    protected abstract BaseMsg onXmlNode(Context ctx, Node node);
}
