/*
 * Holds the playback parameters for on-demand play. It adds a user account and a play type to the
 * fields inherited from InitParam, and is Serializable so it can be passed as a whole.
 */
package com.gensee.entity;

import java.io.Serializable;

/**
 * 点播播放参数
 */
public class PlayParams extends InitParam implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String LIVE_TYPE = "live";
    public static final String VOD_TYPE = "vod";
    public static final String WEBCAST_TYPE = "webcast";
    public static final String TRAINING_TYPE = "training";

    /** 用户账号 */
    private String username;
    /** 播放类型 */
    private String play_type;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPlay_type() {
        return play_type;
    }

    /**
     * Accepts any string; nothing here checks it against the four type constants above.
     */
    public void setPlay_type(String play_type) {
        this.play_type = play_type;
    }
}
