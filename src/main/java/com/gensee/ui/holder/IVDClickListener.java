/*
 * Declares callbacks for switching video or document content to and from full screen and for
 * showing floating buttons, with constants for locations and content types.
 */
package com.gensee.ui.holder;

/**
 * 主要用于视频全屏
 *
 */
public interface IVDClickListener {
    /**
     * Interface fields are implicitly public static final constants.
     */
    public int LOC_FULL = 3;
    public int LOC_NOR_BOTTOM = 2;
    public int LOC_NOR_TOP = 1;

    public int TYPE_VIDEO = 1;
    public int TYPE_DOC = 2;

    public void onSwitchToFull(int type);

    public void onFullContentSwitch(int type);

    public void onFullScreenVDClick(int nType, boolean isFullScreen);

    public int getUIMode();

    public boolean isTop(int nType);

    public void onFloatBtnShow(int nType, int location);
}
