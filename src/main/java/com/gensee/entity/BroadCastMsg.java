/*
 * Serializable system broadcast holding two times, a sender and content. The constructor sets
 * everything except content, which is filled in later through setContent.
 */
package com.gensee.entity;

import java.io.Serializable;

/**
 * 系统广播消息
 */
public class BroadCastMsg implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 所在广播的时间戳（毫秒） */
    private long timestamp;
    /** 消息时间 */
    private long time;
    private String sender;
    private String content;

    public BroadCastMsg(long timestamp, long time, String sender) {
        this.timestamp = timestamp;
        this.time = time;
        this.sender = sender;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        // Builds a log string; content prints as "null" until setContent has been called.
        return "BroadCastMsg [timestamp=" + timestamp + ", time=" + time + ", sender=" + sender
                + ", content=" + content + "]";
    }
}
