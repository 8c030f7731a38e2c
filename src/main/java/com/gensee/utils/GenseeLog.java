/*
 * Logs to logcat and, once initLog has run, also appends each line with a timestamp, level and tag
 * to an in-memory buffer capped at 65536 characters. getKeptLog returns that buffer for the upload
 * in GenseeUtils.directSendLog, and reportDiagonse starts such an upload.
 */
package com.gensee.utils;

import android.content.Context;
import android.util.Log;

import com.gensee.common.ServiceType;
import com.gensee.utils.upload.LogProperty;

/**
 * 日志：输出到logcat，并保留最近的日志供诊断上传
 */
public class GenseeLog {
    private static final String TAG = "GenseeLog";
    private static final int MAX_KEPT = 64 * 1024;
    private static final StringBuilder kept = new StringBuilder();
    /**
     * Lines logged before initLog reach logcat only and are never kept.
     */
    private static boolean inited = false;

    public static void initLog() {
        // The flag is set before logging, so the initLog line itself is kept.
        inited = true;
        i(TAG, "initLog");
    }

    /** 最近的日志文本（诊断上传用） */
    public static synchronized String getKeptLog() {
        return kept.toString();
    }

    private static synchronized void keep(String level, String tag, String msg) {
        if (!inited) {
            return;
        }
        kept.append(DateUtil.getStringDateShort(System.currentTimeMillis() / 1000)).append(' ').append(level)
                .append('/').append(tag).append(": ").append(msg).append('\n');
        // Trims from the front so only the newest MAX_KEPT characters remain. At length 65600 the
        // first 64 characters are dropped, possibly in the middle of a line.
        if (kept.length() > MAX_KEPT) {
            kept.delete(0, kept.length() - MAX_KEPT);
        }
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text null for logcat, and the kept buffer
        // appends null the same way.
        Log.d(tag, String.valueOf(msg));
        keep("D", tag, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        keep("I", tag, msg);
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        keep("W", tag, msg);
    }

    public static void w(String tag, Throwable e) {
        w(tag, Log.getStackTraceString(e));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        keep("E", tag, msg);
    }

    public static void e(String tag, Throwable e) {
        e(tag, Log.getStackTraceString(e));
    }

    /**
     * 服务器要求上传日志（诊断）：记下站点和描述后直接上传
     */
    public static void reportDiagonse(Context context, String domain, ServiceType serviceType, String desc,
                                      boolean bServerReq) {
        i(TAG, "reportDiagonse domain = " + domain + " serviceType = " + serviceType + " desc = " + desc
                + " bServerReq = " + bServerReq);
        // Preferences are loaded before the domain is set. The upload gets no listener, so its
        // result is not reported.
        LogProperty.getIns().getPreferences(context);
        LogProperty.getIns().setProperty(context, null, null, 0, 0, null, domain);
        GenseeUtils.directSendLog(context, bServerReq, desc, null);
    }
}
