/*
 * Shows a toast with an optional custom background and vertical position.
 */
package com.gensee.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class GenseeToast {
    /**
     * @param isLong  长时间显示
     * @param bgResId 背景图，0为默认
     * @param yOffset 距顶部偏移，0为居中
     */
    public static void showToast(Context context, String msg, boolean isLong, int bgResId, int yOffset) {
        Toast toast = Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        // A positive resource id replaces the default toast view with a TextView padded 10 dp on
        // every side.
        if (bgResId > 0) {
            TextView tv = new TextView(context);
            tv.setText(msg);
            tv.setBackgroundResource(bgResId);
            int pad = GenseeUtils.dp2px(context, 10);
            tv.setPadding(pad, pad, pad, pad);
            toast.setView(tv);
        }
        // A positive offset pins the toast to the top centre that many pixels down, so 200 puts it
        // 200 px below the top. Zero or negative centres it.
        if (yOffset > 0) {
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yOffset);
        } else {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }
}
