/*
 * Wraps one local preview child and forwards the ILocalVideoView calls to it. The child is
 * TextureView-based by default, or SurfaceView-based after switchPreview. This layout sits between
 * the child and the app as the camera-info listener, so it sees preview sizes before passing them
 * on. View size and preview size together drive updateParam, which scales the child to cover the
 * whole frame and centres it, using negative margins when it overflows. Size updates are posted so
 * the layout change runs from the message queue.
 */
package com.gensee.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gensee.utils.GenseeLog;
import com.gensee.videoparam.IVideoCoreInterface;
import com.gensee.videoparam.OnVideoHardEncodeDataCallback;

public class LocalVideoViewEx extends FrameLayout implements
		ILocalVideoView, ILocalVideoView.OnCameraInfoListener {

	private static final String TAG = "LocalVideoViewEx";
	/**
	 * 使用SurfaceView预览
	 */
	public final static int PREVIEW_SURFACE = 1;
	/**
	 * 使用TextureView预览
	 */
	public final static int PREVIEW_TEXTURE = 2;

	/**
	 * One params object is shared by every child this layout creates and is changed in place by
	 * updateParam, so a newly added child takes the last computed size.
	 */
	private FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);

	/**
	 * Current preview child; addPreviewView replaces it whole.
	 */
	private ILocalVideoView mVideoView;
	/**
	 * Last view size seen in onSizeChanged; it is 0 until the first layout.
	 */
	private int mW;
	private int mH;
	/**
	 * Last preview size reported through onPreviewSize; it is 0 until the camera reports one.
	 * updateParam does nothing while any of the four sizes is 0.
	 */
	private int mVideoW;
	private int mVideoH;
	/**
	 * The app's listener. The child's own listener is always this layout, which relays each event
	 * here when this field is set.
	 */
	private OnCameraInfoListener onAppCameraInfoListener;

	public LocalVideoViewEx(Context context) {
		this(context, null);
	}

	public LocalVideoViewEx(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LocalVideoViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		addPreviewView(PREVIEW_TEXTURE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		GenseeLog.d(TAG, "onSizeChanged w = " + w + " h = " + h + " mW = "
				+ mW + " mH = " + mH);

		// Only a real change schedules a relayout. The update is posted rather than run here,
		// which keeps updateViewLayout out of the size-change call.
		if (mW != w || mH != h) {
			mW = w;
			mH = h;
			post(new Runnable() {
				@Override
				public void run() {
					updateParam();
				}
			});
		}
	}

	private void updateParam() {
		GenseeLog.d(TAG, "updateParam  mVideoW=" + mVideoW + " mVideoH="
				+ mVideoH + " mW=" + mW + " mH=" + mH + " videoView="
				+ mVideoView);
		if (mW > 0 && mH > 0 && mVideoH > 0 && mVideoW > 0) {

			// scale so the preview covers the whole view, centered
			float rateW = 1f * mW / mVideoW;
			float rateH = 1f * mH / mVideoH;

			// Takes the larger ratio so the preview covers the view and the overflow is cropped.
			// Example: a 1080x1920 view and 640x480 video give rateW 1.6875 and rateH 4.0, so rate
			// is 4.0, the child is 2560x1920, left and right margins are (1080-2560)/2 = -740, and
			// top and bottom are 0.
			float rate = rateW < rateH ? rateH : rateW;

			params.width = (int) (mVideoW * rate);
			params.height = (int) (mVideoH * rate);

			params.leftMargin = params.rightMargin = (mW - params.width) / 2;
			params.bottomMargin = params.topMargin = (mH - params.height) / 2;
			if (null != mVideoView) {
				updateViewLayout((View)mVideoView, params);
			}
		}
	}

	/**
	 * 切换预览方式<br>
	 * {@link LocalVideoViewEx#PREVIEW_SURFACE},
	 * {@link LocalVideoViewEx#PREVIEW_TEXTURE}
	 * @param type 预览方式
	 */
	public void switchPreview(int type) {
		GenseeLog.d(TAG, "switchPreview type" + type);
		// Rebuilds the child only when the requested type differs from the current one; any other
		// value is ignored.
		switch (type) {
		case PREVIEW_SURFACE:
			if (!(mVideoView instanceof LocalVideoView)) {
				addPreviewView(type);
			}
			break;
		case PREVIEW_TEXTURE:
			if (!(mVideoView instanceof LocalTextureVideoView)) {
				addPreviewView(type);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Removes the old child before adding the new one, so the layout holds one preview at a time.
	 * The new child's camera events are routed through this layout.
	 */
	private void addPreviewView(int type) {
		if (getChildCount() > 0) {
			removeAllViews();
		}
		Context context = getContext();
		View view;
		if (type == PREVIEW_SURFACE) {
			view = new LocalVideoView(context);
		} else {
			view = new LocalTextureVideoView(context);
		}
		mVideoView = (ILocalVideoView) view;
		mVideoView.setOnCameraInfoListener(this);
		addView(view, params);
	}

	public boolean isCameraSwitchEnable() {
		return mVideoView.isCameraSwitchEnable();
	}
	public void doCameraSwitch() {
		mVideoView.doCameraSwitch();
	}
	public int getOrientation(){
		return mVideoView.getOrientation();
	}
	public void setOrientation(int ori){
		mVideoView.setOrientation(ori);
	}

	@Override
	public boolean isHolderCreated() {
		return mVideoView.isHolderCreated();
	}

	@Override
	public boolean close() {
		return mVideoView.close();
	}

	@Override
	public boolean open(Object object, IVideoCoreInterface videoCore) {
		return mVideoView.open(object, videoCore);
	}

	@Override
	public Camera getCamera() {
		return mVideoView.getCamera();
	}

	@Override
	public void setHardEncode(boolean b) {
		mVideoView.setHardEncode(b);
	}

	@Override
	public boolean isVideoHardEncode() {
		return mVideoView.isVideoHardEncode();
	}

	@Override
	public void setVideoSize(int width, int height) {
		mVideoView.setVideoSize(width, height);
	}

	@Override
	public void setOnCameraPermissionListener(
			OnCameraPermissionListener listener) {
		mVideoView.setOnCameraPermissionListener(listener);
	}

	/**
	 * Stores the app listener only; the child keeps this layout as its listener from
	 * addPreviewView.
	 */
	@Override
	public void setOnCameraInfoListener(OnCameraInfoListener listener) {
		onAppCameraInfoListener = listener;
	}

	@Override
	public void onCameraInfo(Camera camera, Camera.CameraInfo info, int rotation) {
		if (null != onAppCameraInfoListener) {
			onAppCameraInfoListener.onCameraInfo(camera, info, rotation);
		}
	}

	@Override
	public void onCameraOpen(boolean opened) {
		if (null != onAppCameraInfoListener) {
			onAppCameraInfoListener.onCameraOpen(opened);
		}
	}

	@Override
	public void onManualFocus(boolean success) {
		if (null != onAppCameraInfoListener) {
			onAppCameraInfoListener.onManualFocus(success);
		}
	}

	@Override
	public void onPreviewSize(final int w, final int h) {
		GenseeLog.d(TAG, "onPreviewSize w=" + w + " mVideoW=" + mVideoW
				+ " h=" + h + " mVideoH=" + mVideoH);
		// Repeated reports of the same size are dropped, so neither the layout nor the app
		// listener sees duplicates. The sizes are stored before posting, so the posted updateParam
		// reads the newest values.
		if (w != mVideoW || h != mVideoH) {
			mVideoW = w;
			mVideoH = h;
			post(new Runnable() {
				@Override
				public void run() {
					GenseeLog.d(TAG, "onPreviewSize  mVideoW=" + mVideoW
							+ " mVideoH=" + mVideoH);
					updateParam();
				}
			});

			if (null != onAppCameraInfoListener) {
				onAppCameraInfoListener.onPreviewSize(w, h);
			}
		}
	}

	@Override
	public void release() {
		mVideoView.release();
	}

	public void setZOrderOnTop(boolean onTop) {
		// Z-order settings exist only on the SurfaceView child. With the TextureView child these
		// calls do nothing.
		if (mVideoView instanceof LocalVideoView) {
			((LocalVideoView) mVideoView).setZOrderOnTop(onTop);
		}
	}

	public void setZOrderMediaOverlay(boolean isMediaOverlay) {
		if (mVideoView instanceof LocalVideoView) {
			((LocalVideoView) mVideoView).setZOrderMediaOverlay(isMediaOverlay);
		}
	}

	@Override
	public void setVideoCore(IVideoCoreInterface videoCore) {
		mVideoView.setVideoCore(videoCore);
	}

	@Override
	public void setHardEncodeDataCallback(OnVideoHardEncodeDataCallback callback){
		mVideoView.setHardEncodeDataCallback(callback);
	}

	@Override
	public void setFps(int fps){
		mVideoView.setFps(fps);
	}

	@Override
	public void setBitRate(int bitRate) {
		mVideoView.setBitRate(bitRate);
	}

	@Override
	public void switchFlashOnOrOff(boolean b) {
		mVideoView.switchFlashOnOrOff(b);
	}

	@Override
	public boolean isSupportFlashOnOrOff() {
		return mVideoView.isSupportFlashOnOrOff();
	}

	@Override
	public void focusOnTouch(double x, double y, int areaWidth, int areaHeight, int videoWidth, int videoHeight) {
		mVideoView.focusOnTouch(x, y, areaWidth, areaHeight, videoWidth, videoHeight);
	}

	@Override
	public boolean isSupportFocusAuto() {
		return mVideoView.isSupportFocusAuto();
	}
}
