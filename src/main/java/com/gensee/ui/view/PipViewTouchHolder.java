/*
 * Lets a small picture-in-picture view be dragged inside its RelativeLayout parent. While the
 * listener's isMove() returns true, onTouch turns finger motion into a new left/top, clamps it to
 * the parent's edges and hands it to the listener, which applies it; the holder never moves the
 * view itself. initPosition seeds the start position, and every event still goes to the superclass
 * handler.
 */
package com.gensee.ui.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.ui.holder.video.VideoViewTouchHolder;

public class PipViewTouchHolder extends VideoViewTouchHolder {


    /**
     * Current left/top of the small view; -1 until initPosition is called, and clamped to 0 or
     * more on the first move.
     */
    private int portraitLeft = -1;
    private int portraitTop = -1;
    /**
     * Raw screen coordinates of the previous touch point, used to turn each move into a delta.
     */
    private int lastLeft = 0;
    private int lastTop = 0;

    private OnPipFullScreenSmallListener onPipFullScreenSmallListener;


    public PipViewTouchHolder(View view, Object uiObj) {
        super(view, uiObj);
    }

    public void initPosition(int portraitLeft, int portraitTop) {
        this.portraitLeft = portraitLeft;
        this.portraitTop = portraitTop;
    }


    public void setOnPadFullScreenSmallListener(OnPipFullScreenSmallListener onPipFullScreenSmallListener) {
        this.onPipFullScreenSmallListener = onPipFullScreenSmallListener;
    }

    private RelativeLayout parentRootView;

    @Override
    protected void initComp(Object uiObj) {
        super.initComp(uiObj);
        // The ui object must be the RelativeLayout parent, whose right and bottom bound the drag.
        parentRootView = (RelativeLayout) uiObj;

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without a listener, or while isMove() is false, no dragging happens.
        if (null != onPipFullScreenSmallListener && onPipFullScreenSmallListener.isMove()) {
            final int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    lastLeft = (int) event.getRawX();
                    lastTop = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    int rawX = (int) event.getRawX();
                    int rawY = (int) event.getRawY();
                    // Delta since the last event; lastLeft 100 and rawX 130 move the view 30 px
                    // right.
                    int lengthX = rawX - lastLeft;
                    int lengthY = rawY - lastTop;
                    portraitLeft += lengthX;
                    if (portraitLeft < 0) {
                        portraitLeft = 0;
                    }
                    // Right-edge clamp: with parent right 300 and view width 200, a left of 150
                    // becomes 100.
                    if ((portraitLeft + rootView.getWidth()) > parentRootView.getRight()) {
                        portraitLeft = parentRootView.getRight() - rootView.getWidth();
                    }
                    portraitTop += lengthY;
                    if (portraitTop < 0) {
                        portraitTop = 0;
                    }
                    if ((portraitTop + rootView.getHeight()) > parentRootView.getBottom()) {
                        portraitTop = parentRootView.getBottom() - rootView.getHeight();
                    }
                    // Advance the reference point so the next move adds only the new distance.
                    lastLeft = rawX;
                    lastTop = rawY;
                    onPipFullScreenSmallListener.onFullScreenSmallMoveTo(portraitLeft, portraitTop);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    break;
            }
        }
        return super.onTouch(v, event);
    }

    public interface OnPipFullScreenSmallListener {

        void onFullScreenSmallMoveTo(int left, int top);

        boolean isMove();
    }
}
