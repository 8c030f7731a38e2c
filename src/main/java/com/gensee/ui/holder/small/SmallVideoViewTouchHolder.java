/*
 * Handles touches on the small floating video window. While the OnSmallFullScreenSmallListener
 * reports isMove(), this holder consumes every touch. ACTION_DOWN records the start point and time
 * and checks for a double tap. ACTION_MOVE drags the window inside parentRootView and the margins,
 * and reports each top-left position through onFullScreenSmallMoveTo. A short, nearly still
 * ACTION_UP is hit-tested against the close and switch images that OnSmallViewEventListener
 * supplies. Otherwise touches go to the parent VideoViewTouchHolder. The drag, initPosition, the
 * margin and size corrections, and the Bundle save and restore all share portraitLeft and
 * portraitTop.
 */
package com.gensee.ui.holder.small;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gensee.ui.holder.video.VideoViewTouchHolder;
import com.gensee.utils.GenseeUtils;
import com.gensee.wentao.R;

import java.util.Calendar;

public class SmallVideoViewTouchHolder extends VideoViewTouchHolder {

    /**
     * Maximum movement in raw pixels, on each axis, between down and up for a touch to count as a
     * tap.
     */
    private static int SINGLE_CLICK_DISTANCE = 10;
    /**
     * Maximum milliseconds between down and up for a tap; both ends are measured with the same
     * Calendar clock.
     */
    private static int SINGLE_CLICK_TIME_INTERVER = 300;

    private long nDownTimeStamp;
    private int nDownx;
    private int nDowny;
    private OnSmallViewEventListener onSmallViewEventListener;
    private GestureDetector smallViewDetector;
    private GSSmallViewListener smallViewListener;
    private OnSmallFullScreenSmallListener onSmallFullScreenSmallListener;
    public void setOnSmallViewEventListener(OnSmallViewEventListener onSmallViewEventListener) {
        this.onSmallViewEventListener = onSmallViewEventListener;
    }
    public void setOnSmallFullScreenSmallListener(OnSmallFullScreenSmallListener onSmallFullScreenSmallListener) {
        this.onSmallFullScreenSmallListener = onSmallFullScreenSmallListener;
    }
    // 记录全屏时小屏Layout左边距离屏幕左边的距离
    protected int portraitLeft = 0;
    // 记录全屏时小屏Layout上边距离屏幕上边的距离
    protected int portraitTop = 0;
    // 上一次触摸点在屏幕上的X坐标
    protected int lastLeft = 0;
    // 上一次触摸点在屏幕上的Y坐标
    protected int lastTop = 0;
    // 全屏Layout
    protected RelativeLayout parentRootView;
    // 下侧margin
    private int nBottomMargin;
    // 左边margin
    private int nLeftMargin;

    public int getPortraitLeft() {
        return portraitLeft;
    }

    public int getPortraitTop() {
        return portraitTop;
    }

    /**
     * Unlike the other position setters, this one calls the listener without a null check, so the
     * listener must be set first.
     */
    public void setPortraitLeftAndTop(int left,int top){
        portraitLeft = left;
        portraitTop = top;
        onSmallFullScreenSmallListener.onFullScreenSmallMoveTo(portraitLeft, portraitTop);
    }

    public SmallVideoViewTouchHolder(View parentView,
                                     Object extInfo) {
        super(parentView, extInfo);
        nBottomMargin = 0;
        nLeftMargin = 0;
    }

    @Override
    protected void initComp(Object extInfo) {
        super.initComp(extInfo);
        // extInfo must be the full-screen RelativeLayout; its right and bottom edges bound the
        // drag.
        parentRootView = (RelativeLayout) extInfo;

        // The detector is built only once, even if initComp runs again.
        if (smallViewDetector == null) {
            smallViewListener = new GSSmallViewListener();
            smallViewDetector = new GestureDetector(getContext(), smallViewListener);
        }

        doubleTapSlop = ViewConfiguration.get(getContext()).getScaledDoubleTapSlop();
        // The squared slop is compared with a squared distance, so no square root is needed.
        mDoubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
    }

    private MotionEvent firstDown;
    private MotionEvent firstUp;
    private int doubleTapSlop;
    private int mDoubleTapSlopSquare;
    private final static long DOUBLE_TAP_TIMEOUT = 300;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (onSmallFullScreenSmallListener != null && onSmallFullScreenSmallListener.isMove()) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                case MotionEvent.ACTION_DOWN:
                    lastLeft = (int) event.getRawX();
                    lastTop = (int) event.getRawY();
                    nDownx = lastLeft;
                    nDowny = lastTop;
                    nDownTimeStamp = Calendar.getInstance().getTimeInMillis();
                    // 判定双击
                    if (isConsideredDoubleTap(firstDown, event)) {
                        onSmallFullScreenSmallListener.onSmallViewDoubleClick();
                    }
                    firstDown = MotionEvent.obtain(event);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                case MotionEvent.ACTION_UP:
                    if (onSmallViewEventListener == null) {
                        return true;
                    }
                    // Example: down at (500,300) and up at (506,304) within 200 ms gives offsets 6
                    // and 4, both at most 10, so the images are hit-tested.
                    if (onSmallViewEventListener.isSmallRightVisible()) {
                        int nUpx = (int) event.getRawX();
                        int nUpy = (int) event.getRawY();
                        long nUpTime = Calendar.getInstance().getTimeInMillis();
                        if (Math.abs(nUpx - nDownx) <= SINGLE_CLICK_DISTANCE
                                && Math.abs(nUpy - nDowny) <= SINGLE_CLICK_DISTANCE
                                && (nUpTime - nDownTimeStamp) <= SINGLE_CLICK_TIME_INTERVER) {
                            int[] location = new int[2];

                            ImageView ivCloseSmall = onSmallViewEventListener.onSmallViewEventGetCloseImg();
                            if (ivCloseSmall != null) {
                                ivCloseSmall.getLocationOnScreen(location);
                                // The hit-test uses the down point rather than the up point, with
                                // edges included.
                                if (nDownx >= location[0] && nDownx <= location[0] + ivCloseSmall.getWidth() && nDowny >= location[1] && nDowny <= location[1] + ivCloseSmall.getHeight()) {
                                    onSmallViewEventListener.onSmallViewEventClose();
                                    return true;
                                }
                            }

                            // Close is tested first, so a point inside both images triggers close.
                            ImageView ivSwicthSamll = onSmallViewEventListener.onSmallViewEventGetSwitchImg();
                            ivSwicthSamll.getLocationOnScreen(location);
                            if (nDownx >= location[0] && nDownx <= location[0] + ivSwicthSamll.getWidth() && nDowny >= location[1] && nDowny <= location[1] + ivSwicthSamll.getHeight()) {
                                onSmallViewEventListener.onSmallViewEventSwitch();
                                return true;
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    int nMoveX = (int) event.getRawX();
                    int nMoveY = (int) event.getRawY();

                    // Deltas are taken from the previous move event, not from the down point, so
                    // the position builds up step by step.
                    int dx = nMoveX - lastLeft;
                    int dy = nMoveY - lastTop;

                    portraitLeft += dx;
                    // Example: left margin 20, portraitLeft 30, dx -15 gives 15, which is clamped
                    // to 20.
                    if (portraitLeft < (nLeftMargin)) {
                        portraitLeft = nLeftMargin;
                    }
                    // Example: parent right 1920, window width 480, portraitLeft 1500 overflows to
                    // 1980, so it becomes 1440. This clamp runs after the left clamp and wins if
                    // the space is too narrow for both.
                    if (portraitLeft + rootView.getWidth() > parentRootView.getRight()) {
                        portraitLeft = parentRootView.getRight() - rootView.getWidth();
                    }
                    portraitTop += dy;
                    if (portraitTop < 0) {
                        portraitTop = 0;
                    }
                    // The top edge stops at 0, while the bottom edge stops nBottomMargin above the
                    // parent's bottom.
                    if (portraitTop + rootView.getHeight() > parentRootView.getBottom() - nBottomMargin) {
                        portraitTop = parentRootView.getBottom() - rootView.getHeight() - nBottomMargin;
                    }

                    lastLeft = nMoveX;
                    lastTop = nMoveY;

                    onSmallFullScreenSmallListener.onFullScreenSmallMoveTo(portraitLeft, portraitTop);
                    break;
                default:
                    break;
            }
            // Every event handled in this branch also feeds the detector, except those that
            // returned early from ACTION_UP.
            smallViewDetector.onTouchEvent(event);
            return true;
        }
        // Without a listener, or while isMove() is false, the parent class handles the touch.
        return super.onTouch(v, event);
    }

    /**
     * Determines whether the given motion events will be considered a
     * double-tap gesture.
     * 判定是否为双击事件
     *
     * @param firstDown  first down motion event that has been tested for double-tap
     * @param secondDown the second down motion event
     * @return True if the events form a double-tap.
     */
    private boolean isConsideredDoubleTap(MotionEvent firstDown,
                                          MotionEvent secondDown) {
        if (firstDown == null || secondDown == null) {
            return false;
        }

        // Both times are MotionEvent event times, so the gap is measured on one clock.
        if (secondDown.getEventTime() - firstDown.getEventTime() > DOUBLE_TAP_TIMEOUT) {
            return false;
        }

        // Uses view-relative coordinates. Example: deltas 5 and 6 give 61, a double tap only if 61
        // is below the squared slop.
        int deltaX = ((int) firstDown.getX()) - ((int) secondDown.getX());
        int deltaY = ((int) firstDown.getY()) - ((int) secondDown.getY());
        return ((deltaX * deltaX + deltaY * deltaY) < mDoubleTapSlopSquare);
    }

    /**
     * 屏幕尺寸变化时修正小窗口位置
     */
    public void onScreenSizeChange() {

        int width = GenseeUtils.getWidth3to10Rate(getContext());
        // Height is 9/16 of the width, e.g. 640 wide gives 360 high.
        int height = width * 9 / 16;

        // Only the bottom and right overflow is corrected, and only the stored position changes:
        // no move callback is made here.
        if (portraitTop + height > parentRootView.getBottom() - nBottomMargin) {
            portraitTop = parentRootView.getBottom() - height - nBottomMargin;
        }

        if (portraitLeft + width > parentRootView.getRight()) {
            portraitLeft = parentRootView.getRight() - width;
        }
    }

    public void setBottomAndLeftMargin(int nBottomMargin, int nLeftMargin) {
        this.nBottomMargin = nBottomMargin;
        this.nLeftMargin = nLeftMargin;

        // The left margin becomes a floor for portraitLeft and the bottom margin lowers the
        // allowed bottom edge; the top and right edges are left unchanged.
        if (portraitLeft < (this.nLeftMargin)) {
            portraitLeft = this.nLeftMargin;
        }

        int width = GenseeUtils.getWidth3to10Rate(getContext());
        int height = width * 9 / 16;

        if (portraitTop + height > parentRootView.getBottom() - this.nBottomMargin) {
            portraitTop = parentRootView.getBottom() - height - this.nBottomMargin;
        }

        if (onSmallFullScreenSmallListener != null) {
            onSmallFullScreenSmallListener.onFullScreenSmallMoveTo(portraitLeft, portraitTop);
        }
    }

    /**
     * 初始化小屏位置
     */
    public void initPosition() {

        // Example: display width 1920, window width 576 and a right inset dimension of 30 put
        // portraitLeft at 1314.
        int width = GenseeUtils.getWidth3to10Rate(getContext());
        int height = width * 9 / 16;

        //小窗口默认位于右下角
        portraitLeft = getContext().getResources()
                .getDisplayMetrics().widthPixels
                - width
                - getContext().getResources()
                .getDimensionPixelSize(
                        R.dimen.fullscreen_small_show_right);
        // The left position never falls below nLeftMargin; the top is not clamped here.
        portraitLeft = Math.max(portraitLeft, nLeftMargin);
        portraitTop = getContext().getResources()
                .getDisplayMetrics().heightPixels
                - height
                - getContext().getResources()
                .getDimensionPixelSize(
                        R.dimen.fullscreen_small_show_bottom);
    }

    // 全屏切换到小窗口使用的左边距
    private static final String SMALL_LEFT_MARGIN = "SMALL_LEFT_MARGIN";
    // 全屏切换到小窗口使用的上边距
    private static final String SMALL_TOP_MARGIN = "SMALL_TOP_MARGIN";

    /*
     * 方向改变时调用 初始化小窗口位置
     */
    public void setOrientation(int orientation) {
        // The window returns to its default corner position instead of keeping its dragged
        // position.
        initPosition();

        if (onSmallFullScreenSmallListener != null) {
            onSmallFullScreenSmallListener.onFullScreenSmallMoveTo(portraitLeft, portraitTop);
        }
    }

    @Override
    public void onSaveInstence(Bundle outState) {
        super.onSaveInstence(outState);
        // The current position is saved under these keys; layoutRestore reads them back.
        outState.putInt(SMALL_LEFT_MARGIN, portraitLeft);
        outState.putInt(SMALL_TOP_MARGIN, portraitTop);
    }

    /**
     * 恢复保存的小窗口位置
     */
    public void layoutRestore(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Missing keys fall back to 0, and a null Bundle leaves the position unchanged.
            portraitLeft = savedInstanceState.getInt(SMALL_LEFT_MARGIN, 0);
            portraitTop = savedInstanceState.getInt(SMALL_TOP_MARGIN, 0);
            if (onSmallFullScreenSmallListener != null) {
                onSmallFullScreenSmallListener.onFullScreenSmallMoveTo(portraitLeft, portraitTop);
            }
        }
    }

    /**
     * Implemented by SmallHolder, which supplies the close and switch images and receives tap,
     * close and switch events.
     */
    public interface OnSmallViewEventListener {

        boolean isSmallRightVisible();

        ImageView onSmallViewEventGetCloseImg();

        ImageView onSmallViewEventGetSwitchImg();

        void onSmallViewEventClick();

        void onSmallViewEventClose();

        void onSmallViewEventSwitch();
    }

    /**
     * Moves the window view, switches drag handling on and off through isMove(), and receives
     * double taps.
     */
    public interface OnSmallFullScreenSmallListener {
        void onFullScreenSmallMoveTo(int offsetLeft, int offsetTop);
        boolean isMove();
        void onSmallViewDoubleClick();
    }

    /**
     * onSingleTapConfirmed fires only once the detector rules out a double tap, so it lags the tap
     * slightly.
     */
    private class GSSmallViewListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (onSmallViewEventListener != null) {
                onSmallViewEventListener.onSmallViewEventClick();
            }
            return true;
        }

    }
}
