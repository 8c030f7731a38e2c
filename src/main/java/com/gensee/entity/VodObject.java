/*
 * Immutable on-demand record holding an id, subject, loop flag and play address, all fixed at
 * construction.
 */
package com.gensee.entity;

/**
 * 点播对象：站点返回的点播信息
 */
public class VodObject {
    private String vodId;
    private String vodSubject;
    /**
     * Only stores the loop flag; nothing in this class acts on it.
     */
    private boolean loop;
    /** 播放地址，引擎从这里取录制内容 */
    private String playUrl;

    public VodObject(String vodId, String vodSubject, boolean loop, String playUrl) {
        this.vodId = vodId;
        this.vodSubject = vodSubject;
        this.loop = loop;
        this.playUrl = playUrl;
    }

    public String getVodId() {
        return vodId;
    }

    public String getVodSubject() {
        return vodSubject;
    }

    public boolean isLoop() {
        return loop;
    }

    public String getPlayUrl() {
        return playUrl;
    }
}
