/*
 * Immutable page entry that pairs an int millisecond time point with a title.
 */
package com.gensee.entity;

/**
 * 文档页：翻到该页的时间点（毫秒）和标题
 */
public class PageInfo {
    /**
     * As an int of milliseconds, this holds at most about 24.8 days (2,147,483,647 ms) before it
     * overflows.
     */
    private int timeStamp;
    private String title;

    public PageInfo(int timeStamp, String title) {
        this.timeStamp = timeStamp;
        this.title = title;
    }

    public int getTimeStamp() {
        return timeStamp;
    }

    public String getTitle() {
        return title;
    }
}
