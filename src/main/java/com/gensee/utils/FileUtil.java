/*
 * Builds a named subdirectory under the app cache directory, creating any missing parents, and
 * returns its absolute path either way.
 */
package com.gensee.utils;

import android.content.Context;

import java.io.File;

public class FileUtil {
    /** 应用缓存目录下的子目录，不存在则创建 */
    public static String getCachDir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
