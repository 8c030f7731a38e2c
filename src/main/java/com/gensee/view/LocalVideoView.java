/*
 * Shows the local camera preview on a SurfaceView, always with the Camera-based capture, and
 * passes camera and encoder calls on to it. Surface callbacks drive the capture: creation stores
 * the holder, re-registers this view as the capture callback and signals availability. Destruction
 * releases the camera, unregisters the callback and clears the holder. A surface change restarts
 * the preview if a camera is already open.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.gensee.utils.GenseeLog;
import com.gensee.videoparam.IVideoCoreInterface;
import com.gensee.videoparam.OnVideoHardEncodeDataCallback;

import java.io.IOException;

/**
 * 本地视频预览View
 */
public class LocalVideoView extends SurfaceView implements
		SurfaceHolder.Callback, ILocalVideoView, VideoCapture.OnCaptureCallBack {
	private static final String TAG = "LocalVideoHolder";

	/**
	 * Holder from surfaceCreated, or from surfaceChanged when no camera is open. It is null after
	 * surfaceDestroyed, which isHolderCreated and onSetPreviewHolder rely on.
	 */
	private SurfaceHolder mHolder;
	/**
	 * 采集类
	 */
	private VideoCapture capture;

	public LocalVideoView(Context context) {
		this(context, null);
	}

	public LocalVideoView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
    }

	public LocalVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		SurfaceHolder holder = getHolder();
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.addCallback(this);
		capture = new VideoCameraCapture();
		capture.setOnCaptureCallBack(this);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// With a camera already open, only the preview is restarted and the stored holder is kept.
		// Without one, the new holder is remembered for when the camera opens.
		if (capture.getCamera() != null) {
			capture.rePreView();
		} else {
			mHolder = holder;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Needed again because surfaceDestroyed sets the callback to null, so a recreated surface
		// would otherwise leave the capture with no link back to this view.
		capture.setOnCaptureCallBack(this);
		mHolder = holder;
		capture.surfaceAvailable();
		GenseeLog.d(TAG, "surfaceCreated ");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera goes first while the holder still exists, then the callback link is dropped
		// and the holder cleared.
		capture.releaseCamera();
		capture.setOnCaptureCallBack(null);
		mHolder = null;
		GenseeLog.d(TAG, "surfaceDestroyed ");
	}

	public boolean isHolderCreated() {
		return mHolder != null;
	}

	@Override
	public boolean open(Object uri, IVideoCoreInterface videoCore) {
		capture.open(uri, videoCore);
		// Camera opening is deferred to the UI thread after the view is forced visible, since a
		// SurfaceView's surface only exists while the view is visible. The return value is always
		// false.
		post(new Runnable() {
			@Override
			public void run() {
				if (getVisibility() != View.VISIBLE) {
					setVisibility(View.VISIBLE);
				}
				capture.cameraOpen();
			}
		});
		return false;
	}

	public boolean isCameraSwitchEnable() {
		return capture.isCameraSwitchEnable();
	}
	public void doCameraSwitch() {
		capture.doCameraSwitch();
	}
	public int getOrientation() {
		return capture.getOrientation();
	}

	public void setOrientation(int ori) {
		capture.setOrientation(ori);
	}

	public boolean close() {
		return capture.close();
	}

	public Camera getCamera() {
		return capture.getCamera();
	}

	public void setHardEncode(boolean b) {
		capture.setHardEncode(b);
	}

	public boolean isVideoHardEncode() {
		return capture.isVideoHardEncode();
	}

	@Override
	public SurfaceTexture getSurfaceTexTure() {
		// This path has no SurfaceTexture because the preview goes through the SurfaceHolder, so
		// callers always get null.
		return null;
	}

	public void setOnCameraPermissionListener(
			OnCameraPermissionListener listener) {
		capture.setOnCameraPermissionListener(listener);
	}

	public void setOnCameraInfoListener(OnCameraInfoListener listener) {
		capture.setOnCameraInfoListener(listener);
	}



	/**
	 * Returns false when the camera or the surface is missing, otherwise binds the camera preview
	 * to the holder. An IOException from setPreviewDisplay reaches the caller.
	 */
	public boolean onSetPreviewHolder(Camera camera) throws IOException {
		if (null == camera || null == mHolder) {
			return false;
		}
		camera.setPreviewDisplay(mHolder);
		return true;
	}

	@Override
	public void setVideoSize(int width, int height) {
		capture.setVideoSize(getContext(), width, height);
	}

	@Override
	public void release() {
		capture.release();
	}

	public void setVideoCore(IVideoCoreInterface videoCore){
		capture.setVideoCore(videoCore);
	}

	@Override
	public void setHardEncodeDataCallback(OnVideoHardEncodeDataCallback callback){
		capture.setHardEncodeDataCallback(callback);
	}

	@Override
	public void setFps(int fps){
		capture.setFps(fps);
	}

	@Override
	public void setBitRate(int bitRate) {
		capture.setBitRate(bitRate);
	}

	@Override
	public void switchFlashOnOrOff(boolean b) {
		capture.switchFlashOnOrOff(b);
	}

	@Override
	public boolean isSupportFlashOnOrOff() {
		return capture.isSupportFlashOnOrOff();
	}

	@Override
	public void focusOnTouch(double x, double y, int areaWidth, int areaHeight, int videoWidth, int videoHeight) {
		capture.focusOnTouch(x, y, areaWidth, areaHeight, videoWidth, videoHeight);
	}

	@Override
	public boolean isSupportFocusAuto() {
		return capture.isSupportFocusAuto();
	}
}
