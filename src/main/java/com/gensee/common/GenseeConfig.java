/*
 * Holds process-wide static switches and returns the fixed SDK version and a User-Agent string
 * built from it.
 */
package com.gensee.common;

import android.os.Build;

/**
 * 全局配置
 */
public class GenseeConfig {
    private static final String SDK_VERSION = "1.0";

    /** 两步登录 */
    public static boolean isTwoStep = false;
    /** 视频硬解码 */
    public static boolean isPVHardDecode = false;
    /** 电视盒子 */
    public static boolean isTV = false;
    /** 是否需要聊天消息 */
    public static boolean isNeedChatMsg = true;

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    /** 所有http请求的User-Agent */
    public static String getUA() {
        // Gives, for example, GenseeEschool/1.0 (Android 11; model), taking the release and model
        // from the device.
        return "GenseeEschool/" + SDK_VERSION + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
