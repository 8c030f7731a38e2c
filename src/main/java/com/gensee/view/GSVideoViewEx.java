/*
 * Shows decoded video in a TextureView by handing each frame to a ViSoftRender, which is built in
 * init with this view as its ISurfaceHolder. The SurfaceTexture listener callbacks drive the
 * render's surface lifecycle: becoming available reports creation and then size, later size
 * changes are forwarded, and destruction notifies the render before the wrapping Surface is
 * released. Frames passed to either onReceiveFrame overload are posted to the UI thread, but only
 * while the view is attached to a window and no earlier posted draw is pending. Background colour
 * requests go to the render's default colour instead of the View background.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.gensee.media.ISurfaceHolder;
import com.gensee.media.IVideoIndication;
import com.gensee.media.RenderMode;
import com.gensee.media.ViSoftRender;
import com.gensee.media.VideoData;
import com.gensee.utils.GenseeLog;

public class GSVideoViewEx extends TextureView implements IVideoIndication,
		TextureView.SurfaceTextureListener, ISurfaceHolder {
	private final static String TAG = "GSVideoViewEx";
	private ViSoftRender mRender;
	/**
	 * Set and cleared by the window attach and detach callbacks; a frame is posted to the UI
	 * thread only while this is true.
	 */
	private boolean mAttached;
	/**
	 * Created when the SurfaceTexture becomes available, and released and nulled when it is
	 * destroyed.
	 */
	private Surface mSurface;

	public GSVideoViewEx(Context context) {
		this(context, null);
	}

	public GSVideoViewEx(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GSVideoViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setSurfaceTextureListener(this);
		mRender = new ViSoftRender(this);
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
	public void onSurfaceTextureAvailable(final SurfaceTexture surface, int width, int height) {
		GenseeLog.d(TAG, "onSurfaceTextureAvailable width = " + width + " height = " + height);
		mRender.surfaceCreated();
		// The render is told the surface exists before the Surface wrapper is built, and it gets
		// the size only after that.
		mSurface = new Surface(surface);
		mRender.surfaceChanged(width, height);
	}

	@Override
	public void onSurfaceTextureSizeChanged(
			SurfaceTexture surface, int width, int height) {
		GenseeLog.d(TAG, "onSurfaceTextureSizeChanged width = " + width + " height = " + height);
		this.mRender.surfaceChanged(width, height);

	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		GenseeLog.d(TAG, "onSurfaceTextureDestroyed ");
		this.mRender.surfaceDestroyed();
		// Released only after the render has been told the surface is gone.
		mSurface.release();
		mSurface = null;
		// Returning true lets the TextureView release the SurfaceTexture itself once this callback
		// returns.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

	public void renderDrawble(Bitmap bitmap, boolean recycle) {
		mRender.renderDrawble(bitmap, recycle);
	}

	@Override
	public void renderDefault() {
		mRender.renderDefault();
	}

	@Override
	public void setBackgroundColor(int color) {
		// Overridden so the colour becomes the render's default fill and is not set as the View's
		// background.
		setDefColor(color);

	}

	public void setDefColor(int color) {
		this.mRender.setDefColor(color);
	}

	public RenderMode getRenderMode() {
		return this.mRender.getRenderMode();
	}

	public void setRenderMode(RenderMode renderMode) {
		GenseeLog.d(TAG, "setRenderMode renderMode = " + renderMode);
		this.mRender.setRenderMode(renderMode);

	}

	@Override
	public void onReceiveFrame(final byte[] data, final int width, final int height) {
		// A frame is dropped, not queued, while the view is detached or a posted draw has not yet
		// finished, so at most one draw waits on the UI thread.
		if(mAttached && !isRendering){
			isRendering = true;
			post(new Runnable() {
				@Override
				public void run() {
					// The flag is set on the caller's thread before posting and cleared on the
					// UI thread once the draw ends.
					mRender.onReceiveFrame(data,width,height);
					isRendering = false;
				}
			});
		}else{
			GenseeLog.d(TAG, "onReceiveFrame params3 mAttached = "+mAttached +" isRendering = "+isRendering);
		}
	}

	/**
	 * Volatile because it is set on the thread delivering frames and cleared on the UI thread.
	 */
	private volatile boolean isRendering = false;
	@Override
	public void onReceiveFrame(final VideoData videoData) {
		// Uses the same gating as the byte-array overload, so at most one posted draw is pending
		// across both overloads.
		if(mAttached && !isRendering){
			isRendering = true;
			post(new Runnable() {
				@Override
				public void run() {
					mRender.onReceiveFrame(videoData);
					isRendering = false;
				}
			});
		}else{
			GenseeLog.d(TAG, "onReceiveFrame params1 mAttached = "+mAttached +" isRendering = "+isRendering);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mAttached = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mAttached = false;
	}



}
