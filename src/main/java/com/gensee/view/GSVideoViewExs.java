/*
 * Shows decoded video in a SurfaceView by calling ViSoftRender directly on whatever thread
 * delivers the frame, without posting and without dropping frames. init registers this view as its
 * own SurfaceHolder callback, requests the RGB_565 pixel format and builds the render with this
 * view as its ISurfaceHolder. The holder is stored only from surfaceChanged and cleared in
 * surfaceDestroyed. Outside that window, lockCanvas returns null and unlockCanvasAndPost does
 * nothing, so the render's canvas calls become no-ops while no surface exists.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.gensee.media.ISurfaceHolder;
import com.gensee.media.IVideoIndication;
import com.gensee.media.RenderMode;
import com.gensee.media.ViSoftRender;
import com.gensee.media.VideoData;
import com.gensee.utils.GenseeLog;

public class GSVideoViewExs extends SurfaceView implements SurfaceHolder.Callback,ISurfaceHolder ,IVideoIndication {
    private final static String TAG = "GSVideoViewExs";

    /**
     * Null until the first surfaceChanged and again after surfaceDestroyed. Any non-null value
     * means a sized surface that can be drawn on.
     */
    private SurfaceHolder holder;
    private ViSoftRender mRender;

    public GSVideoViewExs(Context context) {
        this(context, null);
    }

    public GSVideoViewExs(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GSVideoViewExs(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        // RGB_565 uses 16 bits per pixel, half of a 32-bit ARGB surface.
        holder.setFormat(PixelFormat.RGB_565);
        mRender = new ViSoftRender(this);
    }

    public void setRenderMode(RenderMode renderMode) {
        GenseeLog.d(TAG, "setRenderMode renderMode = " + renderMode);
        this.mRender.setRenderMode(renderMode);
    }

    public RenderMode getRenderMode() {
        return this.mRender.getRenderMode();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        GenseeLog.d(TAG, "surfaceCreated holder = " + holder.hashCode());
        mRender.surfaceCreated();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        GenseeLog.i(TAG, "surfaceChanged width = " + width + " height = " + height);
        // The holder is stored here and not in surfaceCreated, so canvas locking starts only after
        // the render has a size.
        this.holder = holder;
        mRender.surfaceChanged(width,height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The render is notified before the holder is cleared, so it still sees a valid holder
        // during its own teardown.
        mRender.surfaceDestroyed();
        this.holder = null;
        GenseeLog.d(TAG, "surfaceDestroyed holder = " + holder.hashCode());
    }

    @Override
    public void setBackgroundColor(int color) {
        setDefColor(color);
    }

    public void setDefColor(int color) {
        mRender.setDefColor(color);
    }

    /**
     * Runs synchronously on the caller's thread; unlike the TextureView version, nothing here
     * checks window attachment or pending draws.
     */
    @Override
    public void onReceiveFrame(byte[] data, int width, int height) {
        mRender.onReceiveFrame(data,width,height);
    }

    @Override
    public void onReceiveFrame(VideoData videoData) {
        mRender.onReceiveFrame(videoData);
    }

    @Override
    public void renderDefault() {
        mRender.renderDefault();
    }

    public void renderDrawble(Bitmap bitmap, boolean recycle) {
        mRender.renderDrawble(bitmap,recycle);
    }

    public byte[] getData() {
        return mRender.getData();
    }

    public int getVideoWidth(){
        return mRender.getVideoWidth();
    }

    public int getVideoHeight(){
        return mRender.getVideoHeight();
    }

    @Override
    public Canvas lockCanvas() {
        // Reading the field into a local once means a surfaceDestroyed that clears it between the
        // check and the call cannot cause a null dereference.
        SurfaceHolder holder = this.holder;
        if (holder == null) {
            return null;
        }
        return holder.lockCanvas();
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        SurfaceHolder holder = this.holder;
        // A null canvas from a failed or skipped lock is ignored rather than posted.
        if (holder == null || canvas == null) {
            return;
        }
        holder.unlockCanvasAndPost(canvas);
    }
}
