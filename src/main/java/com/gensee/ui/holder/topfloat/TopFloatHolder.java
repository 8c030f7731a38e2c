/*
 * Base for the top floating area. It keeps a bit mask of the screen layout, saves and restores it
 * through the instance Bundle, and sizes the root view from bit 1. Subclasses override
 * layoutRestore and showFullScreen to place their own content from the same mask.
 */
package com.gensee.ui.holder.topfloat;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.ui.holder.BaseHolder;

/**
 * 顶部浮层基类：保存界面模式（uimode 位：1 全屏，2 全屏时视频在大屏，4 非全屏时视频在上方，8 全屏小窗）
 */
public abstract class TopFloatHolder extends BaseHolder {
    private static final String KEY_UI_MODE = "KEY_UI_MODE";

    /**
     * 默认视频在上方（4），全屏时视频占满（2）
     */
    protected int uimode = 4 | 2;

    public TopFloatHolder(View rootView, Object obj) {
        super(rootView, obj);
    }

    public int getUIMode() {
        return uimode;
    }

    public void updateUIMode(int bit, boolean on) {
        // Sets or clears only the given bit. From the default mask 4 | 2 = 6, updateUIMode(1,
        // true) gives 7, and updateUIMode(2, false) then gives 5.
        uimode = on ? (uimode | bit) : (uimode & ~bit);
    }

    /**
     * 非全屏时上方区域：屏宽，16:9
     */
    public RelativeLayout.LayoutParams getTopLayoutParam() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Uses the shorter screen side, so the height is the same in portrait and landscape. For
        // example, 1080x1920 gives 1080 * 9 / 16 = 607 pixels after integer division.
        int width = Math.min(dm.widthPixels, dm.heightPixels);
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, width * 9 / 16);
    }

    public RelativeLayout.LayoutParams getFullParam() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void layout(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Falls back to the current mask if the key was never saved.
            uimode = savedInstanceState.getInt(KEY_UI_MODE, uimode);
        }
        rootView.setLayoutParams((uimode & 1) == 1 ? getFullParam() : getTopLayoutParam());
    }

    @Override
    public void onSaveInstence(Bundle outState) {
        outState.putInt(KEY_UI_MODE, uimode);
    }

    /**
     * 按 uimode 恢复各区域布局
     */
    public void layoutRestore() {
    }

    public void showFullScreen(boolean isFullScreen) {
    }

    @Override
    public void onClick(View v) {
    }

    public void onDestroy() {
    }
}
