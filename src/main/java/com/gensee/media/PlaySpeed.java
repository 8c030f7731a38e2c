/*
 * Playback speeds saved by ordinal, so reordering the constants changes saved values.
 */
package com.gensee.media;

/**
 * 点播播放倍速
 */
public enum PlaySpeed {
    SPEED_NORMAL(100), SPEED_150(150), SPEED_200(200);

    /** 倍速的百分数，100 为正常速度 */
    final int percent;

    PlaySpeed(int percent) {
        this.percent = percent;
    }

    /** 保存用的值，与 values() 的下标一致 */
    public int getValue() {
        return ordinal();
    }
}
