/*
 * Two video bitrate choices, each carrying the int code that getValue returns.
 */
package com.gensee.player;

/**
 * 视频码率：正常（高清）与低码率（标清）
 */
public enum VideoRate {
    RATE_NORMAL(0), RATE_LOW(1);

    private final int value;

    VideoRate(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
