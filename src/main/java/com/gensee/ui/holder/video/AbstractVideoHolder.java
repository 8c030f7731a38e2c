/*
 * Adds the full-screen and floating-button contract on top of BaseHolder. Subclasses switch
 * between full and normal screen, take a click listener, and show, keep or hide the floating
 * buttons on a delay. Layout applies the given parameters straight to the root view.
 */
package com.gensee.ui.holder.video;

import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.ui.holder.BaseHolder;
import com.gensee.ui.holder.IVDClickListener;

public abstract class AbstractVideoHolder extends BaseHolder {

    public AbstractVideoHolder(View rootView, Object data) {
        super(rootView, data);
    }

    /** 开始进入全屏视频 */
    public abstract void showFullScreen();

    /** 退出全屏视频结束显示正常视频 */
    public abstract void showNormalScreen();

    /** 设置视频事件监听 */
    public abstract void setVDListener(IVDClickListener listener);

    /** 延迟隐藏浮动按钮 */
    public abstract void delayDismissFloatBtns();

    /** 继续显示按钮 */
    public abstract void continueShowBtn();

    /** 延迟隐藏底下浮动按钮 */
    public abstract void delayDismissFloatBottomBtns();

    /** 继续显示底部按钮 */
    public abstract void continueShowBottomBtns();

    /** 隐藏按钮 */
    public abstract void dismissOwnBtn();

    /** 隐藏浮动按钮 */
    public abstract void dismisssFloatBtns();

    public void showVideoFloatBtn(int nType) {
    }

    /**
     * Subclasses that override this should call super first, so the root view has its new params
     * before any follow-up sizing.
     */
    public void layout(RelativeLayout.LayoutParams params) {
        rootView.setLayoutParams(params);
    }

}
