/*
 * Holds three forms of one outgoing message: the raw input text in src, the chat text and the rich
 * text. Each is set on its own.
 */
package com.gensee.entity;

/**
 * 输入框内容转换后的发送文本
 */
public class SendText {
    private String src;
    private String chatText;
    private String richText;

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getChatText() {
        return chatText;
    }

    public void setChatText(String chatText) {
        this.chatText = chatText;
    }

    public String getRichText() {
        return richText;
    }

    public void setRichText(String richText) {
        this.richText = richText;
    }
}
