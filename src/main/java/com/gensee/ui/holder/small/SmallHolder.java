/*
 * Drives the small-window controls of the live screen: a button that opens the small window, and a
 * right-hand bar holding close and switch buttons. Clicks become calls on an OnSmallHolderListener
 * set from outside, and each call is skipped while none is set. The class also serves as the
 * OnSmallViewEventListener of SmallVideoViewTouchHolder: it hands over the close and switch image
 * views so taps on the small video can be hit-tested, then routes the result back through onClick.
 * A private nested holder runs a second floating bar, and the public ...OpenSmall... methods
 * forward to it.
 */
package com.gensee.ui.holder.small;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gensee.ui.LiveActivity;
import com.gensee.ui.holder.vdbar.VDBarHolder;
import com.gensee.utils.AnimationUtils;
import com.gensee.wentao.R;

/**
 * 小窗口视图相关holder，处理小窗口的打开、关闭、切换及右侧工具栏显示
 */
public class SmallHolder extends VDBarHolder implements SmallVideoViewTouchHolder.OnSmallViewEventListener {

    /**
     * Also assigned to the inherited rightBar in initComp, so the inherited float-button methods
     * act on this bar.
     */
    private RelativeLayout rlScreenRight;
    /**
     * Treated as optional: it is null-checked before use and shown or hidden together with
     * rlScreenRight.
     */
    private RelativeLayout rlScreenFull;
    private ImageView ivOpenSamll;
    private ImageView ivCloseSmall;
    private ImageView ivSwicthSamll;

    public void setOnSmallHolderListener(OnSmallHolderListener onSmallHolderListener) {
        this.onSmallHolderListener = onSmallHolderListener;
    }

    public interface OnSmallHolderListener {

        void onOpenSmall();

        void onCloseSamll();

        void onSwitchSmall();
    }

    /**
     * May be null, in which case the open, close and switch handlers only change their own views.
     */
    private OnSmallHolderListener onSmallHolderListener;
    private OpenSmallViewHolder openSmallViewHolder;

    public SmallHolder(View parentView, Object extInfo) {
        super(parentView, extInfo);
    }

    @Override
    protected void initComp(Object extInfo) {
        super.initComp(extInfo);
        // Only the open button gets a click listener here; close and switch reach onClick through
        // onSmallViewEventClose and onSmallViewEventSwitch.
        ivOpenSamll = (ImageView) findViewById(R.id.openSmall);
        ivOpenSamll.setOnClickListener(this);
        ivCloseSmall = (ImageView) findViewById(R.id.fullscreen_small_close);
        ivSwicthSamll = (ImageView) findViewById(R.id.fullscreen_small_switch);
        rlScreenRight = (RelativeLayout) findViewById(R.id.full_screen_small_rl);
        rlScreenFull = (RelativeLayout) findViewById(R.id.doc_full_screen_small_rl);
        rightBar = rlScreenRight;
        // The nested holder uses the rlopenSmall view as both its root and its rightBar.
        openSmallViewHolder = new OpenSmallViewHolder(findViewById(R.id.rlopenSmall), null);
    }

    @Override
    protected void initData(Object extInfo) {
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.openSmall:
                openSmall();
                break;
            case R.id.fullscreen_small_close:
                closeSmall();
                break;
            case R.id.fullscreen_small_switch:
                switchSamll();
                break;
            default:
                break;
        }
    }

    private void openSmall() {
        // The open button is hidden before the listener runs; setImgOpenVisibility is the way to
        // show it again.
        ivOpenSamll.setVisibility(View.GONE);
        if (onSmallHolderListener != null) {
            onSmallHolderListener.onOpenSmall();
        }

    }

    private void closeSmall() {

        if (onSmallHolderListener != null) {
            onSmallHolderListener.onCloseSamll();
        }
    }

    private void switchSamll() {

        if (onSmallHolderListener != null) {
            onSmallHolderListener.onSwitchSmall();
        }
    }

    public void setImgOpenVisibility(boolean isVisible) {

        ivOpenSamll.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    //右边工具栏
    public void setRlScreenRightVisibility(boolean isVisible) {

        rlScreenRight.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        if (rlScreenFull != null) {
            rlScreenFull.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }

        // Showing the bar also keeps the float buttons up and then schedules their delayed
        // dismissal through the inherited methods; hiding schedules nothing.
        if (isVisible) {
            continueShowBtn();
            delayDismissFloatBtns();
        }
    }

    public RelativeLayout getScreenFullView() {
        return rlScreenFull;
    }

    @Override
    protected void onShowFloatTitle(int visibility) {
    }

    @Override
    protected void onShowFloatBottom(int visibility) {
    }
    @Override
    public void onSmallViewEventClick() {
        showFloatBtns();
    }

    @Override
    public ImageView onSmallViewEventGetCloseImg() {
        return ivCloseSmall;
    }

    @Override
    public ImageView onSmallViewEventGetSwitchImg() {
        return ivSwicthSamll;
    }

    @Override
    public void onSmallViewEventClose() {
        // Reuses onClick so a touch on the close image takes the same path as a click on it.
        onClick(ivCloseSmall);
    }

    @Override
    public void onSmallViewEventSwitch() {
        onClick(ivSwicthSamll);
    }

    @Override
    public boolean isSmallRightVisible() {
        return rlScreenRight != null && rlScreenRight.getVisibility() == View.VISIBLE;
    }

    public void showOpenSmallFloatBtns() {
        openSmallViewHolder.showFloatBtns();
    }

    public void dismisssOpenSmallFloatBtns() {
        openSmallViewHolder.dismisssFloatBtns();
    }

    public void continueOpenSmallShowBtn() {
        openSmallViewHolder.continueShowBtn();
    }

    public void delayOpenSmallDismissFloatBtns() {
        openSmallViewHolder.delayDismissFloatBtns();
    }

    public void dismissOpenSmallOwnBtn() {
        openSmallViewHolder.dismissOwnBtn();
    }

    /**
     * Holder for the open-small floating bar. It slides the bar in from the right and out to the
     * right, and leaves its click and data hooks empty.
     */
    private class OpenSmallViewHolder extends VDBarHolder {

        public OpenSmallViewHolder(View parentView, Object extInfo) {
            super(parentView, extInfo);
            rightBar = parentView;
        }

        @Override
        protected void showFloat() {
            // The context must be a LiveActivity, or the cast throws.
            int tempMode = ((LiveActivity) getContext()).getUIMode();
            // 模式位1置位且模式位8未置位时才显示
            if ((tempMode & 1) == 1
                    && (tempMode & 8) != 8) {
                if (rightBar.getVisibility() != View.VISIBLE) {
                    rightBar.setVisibility(View.VISIBLE);
                    // The slide-in runs only when the bar already has a measured width; an
                    // unmeasured bar is just made visible.
                    if (rightBar.getWidth() > 0) {
                        AnimationUtils.enterRight2LeftVisible(rightBar);
                    }
                }
                onShowFloatTitle(View.VISIBLE);
            }
        }

        @Override
        public void dismisssFloatBtns() {
            if (rightBar.getVisibility() != View.GONE) {
                // When the width is zero the bar is hidden directly; otherwise hiding is left to
                // AnimationUtils.enterLeft2RightGone.
                if (rightBar.getWidth() > 0) {
                    AnimationUtils.enterLeft2RightGone(rightBar);
                } else {
                    rightBar.setVisibility(View.GONE);
                }
                onShowFloatTitle(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
        }

        @Override
        protected void initData(Object extInfo) {

        }

        @Override
        protected void onShowFloatTitle(int visibility) {
        }

        @Override
        protected void onShowFloatBottom(int visibility) {

        }

    }
}
