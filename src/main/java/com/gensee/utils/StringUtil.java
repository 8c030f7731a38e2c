/*
 * String helpers: an emptiness test, adding a missing http scheme, and decoding hex to UTF-8.
 */
package com.gensee.utils;

import java.io.UnsupportedEncodingException;

public class StringUtil {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** 认证服务器地址，缺协议时补上http:// */
    public static String getHttpAlbAddr(String addr) {
        // Null or empty input is returned unchanged.
        if (isEmpty(addr) || addr.startsWith("http://") || addr.startsWith("https://")) {
            return addr;
        }
        return "http://" + addr;
    }

    /** 十六进制串还原为UTF-8文本 */
    public static String hexStr2Str(String hexStr) {
        // Odd length or invalid hex returns the input unchanged. For example, 4142 becomes bytes
        // 0x41 0x42, read as AB.
        if (isEmpty(hexStr) || hexStr.length() % 2 != 0) {
            return hexStr;
        }
        byte[] bytes = new byte[hexStr.length() / 2];
        try {
            for (int i = 0; i < bytes.length; i++) {
                // Each pair of hex digits becomes one byte.
                bytes[i] = (byte) Integer.parseInt(hexStr.substring(i * 2, i * 2 + 2), 16);
            }
            return new String(bytes, "UTF-8");
        } catch (NumberFormatException | UnsupportedEncodingException e) {
            return hexStr;
        }
    }
}
