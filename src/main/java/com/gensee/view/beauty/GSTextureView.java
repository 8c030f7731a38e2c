/*
 * A TextureView that listens to its own SurfaceTexture lifecycle and passes the available,
 * size-changed and destroyed events to one optional listener, leaving out the surface for size
 * changes; frame updates are ignored.
 */
package com.gensee.view.beauty;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

class GSTextureView extends TextureView implements TextureView.SurfaceTextureListener, IGSLocalVideoViewImp {
    /**
     * Null until set; events that arrive before then are dropped.
     */
    private OnTextureViewListener mOnTextureViewListener;
    public void setOnTextureViewListener(OnTextureViewListener mOnTextureViewListener) {
        this.mOnTextureViewListener = mOnTextureViewListener;
    }

    public GSTextureView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Because the view registers itself here, the events arrive without any setup by callers;
        // the one-argument constructor delegates to this one.
        setSurfaceTextureListener(this);
    }

    public GSTextureView(Context context) {
        this(context, null);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mOnTextureViewListener != null) {
            mOnTextureViewListener.onSurfaceTextureAvailable(surface, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (mOnTextureViewListener != null) {
            mOnTextureViewListener.onSurfaceTextureSizeChanged(width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mOnTextureViewListener != null) {
            mOnTextureViewListener.onSurfaceTextureDestroyed(surface);
        }
        // Returning true tells TextureView that it may release the SurfaceTexture, so nothing may
        // render into it after this call.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public interface OnTextureViewListener {
        void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height);
        void onSurfaceTextureSizeChanged(int width, int height);
        void onSurfaceTextureDestroyed(SurfaceTexture surface);
    }
}
