/*
 * A GLSurfaceView that reports window attach and detach events to one optional listener, each
 * after the superclass has handled it; the local video view uses these events to start capture on
 * attach and to release rendering and the camera on detach.
 */
package com.gensee.view.beauty;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

class GSGlSurfaceView extends GLSurfaceView implements IGSLocalVideoViewImp {
    /**
     * Only one listener is held, so setting another replaces it, and while it is null the events
     * are not passed on.
     */
    private OnGlSurfaceViewListener mOnGlSurfaceViewListener;
    public void setOnGlSurfaceViewListener(OnGlSurfaceViewListener mOnGlSurfaceViewListener) {
        this.mOnGlSurfaceViewListener = mOnGlSurfaceViewListener;
    }

    public GSGlSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GSGlSurfaceView(Context context) {
        super(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mOnGlSurfaceViewListener != null) {
            mOnGlSurfaceViewListener.onGlDetachedFromWindow();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mOnGlSurfaceViewListener != null) {
            mOnGlSurfaceViewListener.onGlAttachedToWindow();
        }
    }

    public interface OnGlSurfaceViewListener {
        void onGlDetachedFromWindow();
        void onGlAttachedToWindow();
    }
}
