/*
 * Returns the device's native audio output sample rate from AudioManager, and 44100 when the
 * service or property is missing or the value is not a number.
 */
package com.gensee.media;

import android.content.Context;
import android.media.AudioManager;

import com.gensee.utils.GenseeLog;

/**
 * 音视频参数
 */
public class AVConfig {
    private static final int DEF_SAMPLE_RATE = 44100;

    /**
     * 设备输出的原生采样率，读不到时用 44100
     */
    public static int getSampleRate(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        String rate = am == null ? null : am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        try {
            if (rate != null) {
                return Integer.parseInt(rate);
            }
        } catch (NumberFormatException e) {
            GenseeLog.w("AVConfig", "getSampleRate " + rate);
        }
        return DEF_SAMPLE_RATE;
    }
}
