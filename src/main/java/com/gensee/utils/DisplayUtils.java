/*
 * Reads screen orientation and pixel size from the current configuration, the display rotation and
 * the display metrics.
 */
package com.gensee.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Surface;

/**
 * 屏幕方向与分辨率
 */
public class DisplayUtils {

    /**
     * 当前屏幕方向，取值为ActivityInfo.SCREEN_ORIENTATION_*
     */
    public static int getScreenOrientation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // Rotation 180 or 270 counts as reversed. With a landscape configuration, ROTATION_270
        // yields REVERSE_LANDSCAPE and ROTATION_90 yields LANDSCAPE.
        boolean reverse = rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270;
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return reverse ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        // Any configuration other than landscape, including undefined, is treated as portrait.
        return reverse ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * 屏幕分辨率（像素）
     */
    public static Point getScreenResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width and height are taken as the display metrics report them now, so they swap when the
        // screen rotates.
        return new Point(dm.widthPixels, dm.heightPixels);
    }
}
