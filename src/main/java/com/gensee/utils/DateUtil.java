/*
 * Formats epoch seconds as date-time text in the default locale and time zone; multiplying seconds
 * by 1000 gives the milliseconds that Date expects.
 */
package com.gensee.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /** 秒级时间戳转为 yyyy-MM-dd HH:mm:ss */
    public static String getStringDateShort(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(seconds * 1000));
    }
}
