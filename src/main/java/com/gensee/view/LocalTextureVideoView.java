/*
 * Shows the local camera preview on a TextureView and passes nearly every camera and encoder call
 * on to a VideoCapture object. That object is Camera2-based when VideoCapture.isUseCamera2() is
 * true and Camera-based otherwise. The texture lifecycle drives the capture: availability stores
 * the SurfaceTexture and tells the capture, size changes recompute the Camera2 transform, and
 * destruction releases the camera and clears the texture. onSetPreviewHolder attaches a Camera
 * preview to the stored texture and refuses while none exists.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

import com.gensee.utils.GenseeLog;
import com.gensee.videoparam.IVideoCoreInterface;
import com.gensee.videoparam.OnVideoHardEncodeDataCallback;

import java.io.IOException;

public class LocalTextureVideoView extends TextureView implements
		TextureView.SurfaceTextureListener, VideoCapture.OnCaptureCallBack,
		ILocalVideoView {
	private static final String TAG = "LocalTextureVideoView";

	/**
	 * Texture delivered by onSurfaceTextureAvailable. It is null before that and after
	 * onSurfaceTextureDestroyed, which is what isHolderCreated and onSetPreviewHolder test.
	 */
	private SurfaceTexture mHolder;
	/**
	 * 采集类
	 */
	private VideoCapture capture;

	public LocalTextureVideoView(Context context) {
		this(context, null);
	}

	public LocalTextureVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LocalTextureVideoView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// The capture implementation is fixed here for the view's whole life. configureTransform
		// checks the same flag, so only the Camera2 path gets a view transform.
		if (VideoCapture.isUseCamera2()) {
			capture = new VideoCamera2Capture();
		} else {
			capture = new VideoCameraCapture();
		}

		// This view is both the capture's callback and its own texture listener, and both are set
		// before the view can be attached and its texture become available.
		capture.setOnCaptureCallBack(this);
		setSurfaceTextureListener(this);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		// Stored before surfaceAvailable() so that the texture is already set if the capture asks
		// for it during that call.
		mHolder = surface;
		GenseeLog.i("videocapture onSurfaceTextureAvailable capture.isPreviewing() = " + capture.isPreviewing());
		capture.surfaceAvailable();

		configureTransform(width, height);
		GenseeLog.d(TAG, "onSurfaceTextureAvailable width = " + width + " height = " + height);
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
		GenseeLog.d(TAG, "onSurfaceTextureSizeChanged width = " + width + " height = " + height);
		configureTransform(width, height);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// The camera is released before the texture reference is dropped. Returning true lets the
		// TextureView release the SurfaceTexture itself, so it must not be used afterwards.
		capture.releaseCamera();
		mHolder = null;
		GenseeLog.d(TAG, "onSurfaceTextureDestroyed ");
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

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

	/**
	 * Only for Camera2: asks the capture for a matrix fitted to the view size and applies it,
	 * while a null matrix leaves the current transform as it is. The nine matrix values are joined
	 * with ':' only for the log line.
	 */
	private void configureTransform(int viewWidth, int viewHeight) {
		if (VideoCapture.isUseCamera2()) {
			GenseeLog.d(TAG, "configureTransform viewWidth = " + viewWidth + " viewHeight = " + viewHeight);
			Matrix matrix = capture.getConfigureMatrix(viewWidth, viewHeight);

			if (matrix != null) {
				float[] value = new float[9];
				matrix.getValues(value);

				String sValues = "";

				for (float v : value) {
					sValues = sValues + ":" + v;
				}

				GenseeLog.d(TAG, "configureTransform sValues = " + sValues);
				setTransform(matrix);
			}
		}
	}

	@Override
	public boolean isHolderCreated() {
		return mHolder != null;
	}

	@Override
	public boolean close() {
		return capture.close();
	}

	@Override
	public boolean open(Object uri, IVideoCoreInterface videoCore) {
		// The capture is opened at once, but the camera itself is opened later on the UI thread,
		// after the view has been made visible. Returns false whatever happens.
		capture.open(uri, videoCore);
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

	@Override
	public Camera getCamera() {
		return capture.getCamera();
	}

	@Override
	public void setHardEncode(boolean b) {
		capture.setHardEncode(b);
	}

	@Override
	public boolean isVideoHardEncode() {
		return capture.isVideoHardEncode();
	}

	@Override
	public void setOnCameraPermissionListener(
			OnCameraPermissionListener listener) {
		capture.setOnCameraPermissionListener(listener);
	}

	@Override
	public void setOnCameraInfoListener(OnCameraInfoListener listener) {
		capture.setOnCameraInfoListener(listener);
	}



	/**
	 * Returns false without touching the camera when either the camera or the texture is missing.
	 * Otherwise it routes the preview into the texture, and an IOException from setPreviewTexture
	 * reaches the caller.
	 */
	public boolean onSetPreviewHolder(Camera camera) throws IOException {
		if (null == camera || null == mHolder) {
			return false;
		}
		camera.setPreviewTexture(mHolder);
		return true;
	}

	@Override
	public SurfaceTexture getSurfaceTexTure() {
		return mHolder;
	}

	@Override
	public void setVideoSize(int width, int height) {
		capture.setVideoSize(getContext(), width, height);
	}

	@Override
	public void release() {
		capture.release();
	}

	@Override
	public void setVideoCore(IVideoCoreInterface videoCore) {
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
