/*
 * Captures camera preview frames through the android.hardware.Camera API and passes each one to
 * the inherited addData, unless the configuration asks for preview only. Opening runs initCamera,
 * then openCamera, then checkPermission, then startPreview. startPreview picks the size, format,
 * auto modes and frame-rate range, applies rotation, starts the preview and starts the send
 * thread. releaseCamera undoes this under cameraLock. Camera switching, orientation changes, torch
 * control and tap-to-focus all act on the shared mCamera, using cameraIndex, mWidth/mHeight and
 * mPreviewRunning from the base class.
 */
package com.gensee.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.view.Surface;

import com.gensee.common.GenseeConfig;
import com.gensee.utils.GenseeLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class VideoCameraCapture extends VideoCapture implements
		PreviewCallback {
	protected static final String TAG = "VideoCameraCapture";
	/**
	 * Filled by Camera.getCameraInfo before every open; its facing value decides in caculateRotate
	 * whether 180 degrees is added.
	 */
	protected Camera.CameraInfo cameraInfo = new Camera.CameraInfo();;
	protected Camera mCamera = null;

	/**
	 * nStartTime and frameCount drive the once-per-second frame-count log in onPreviewFrame.
	 */
	private long nStartTime;
	private int frameCount;
	/**
	 * 15*1000 is compared against getSupportedPreviewFpsRange entries, which the Camera API scales
	 * by 1000, so this asks for 15 fps.
	 */
	private int nBaseFrate;
	
	private boolean mFocusAreaSupported;
	private boolean mMeteringAreaSupported;
	/**
	 * Created lazily on the first focusOnTouch and refilled with one area on each tap; the
	 * metering list is created in the same step.
	 */
	private List<Area> mFocusArea;
    private List<Area> mMeteringArea;
    private final AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();


	public VideoCameraCapture() {
		nStartTime = Calendar.getInstance().getTimeInMillis();
		frameCount = 0;
		nBaseFrate = 15*1000;
	}
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		frameCount++;
		long endTime = Calendar.getInstance().getTimeInMillis();
		// After at least 1000 ms the count is logged and reset, so each log line holds roughly one
		// second of frames.
		if (endTime - nStartTime >= 1000) {
			nStartTime = endTime;
			GenseeLog.i(TAG, "frameCount = " + frameCount);
			frameCount = 0;
		}
		if (!configer.isOnlyPreview()){
		    this.addData(data, mWidth, mHeight);
		}
		return;
	}

	@Override
	public void doCameraSwitch() {
		// switch camera
		if (!mBeginPreviewRunning) {
			GenseeLog.w("this divice didn't open camera");
			return;
		}

		// The switch needs a started preview and at least two cameras; otherwise it only logs a
		// warning.
		int cnt = Camera.getNumberOfCameras();
		if (cnt < 2) {
			GenseeLog.w("this divice can't switch camera");
			return;
		}

		// The current camera is released before the next index is opened, so the old device is
		// already let go if the open fails.
		releaseCamera();
		// switch to other camera
		final int tmpcameraIndex = (cameraIndex + 1) % cnt;
		android.hardware.Camera.getCameraInfo(tmpcameraIndex, cameraInfo);
		mCamera = openCamera(tmpcameraIndex);
		if (mCamera == null || !checkPermission(mCamera)) {
			releaseCamera();
			if (null != onCameraPermissionListener) {
				// The permission listener fires only when the open itself returned null, not when
				// the handle check failed.
				if (null == mCamera && isHolderCreated()) {
					onCameraPermissionListener.onCameraPermission();
				}
			}
			return;
		}
		// cameraIndex is updated only after the new camera passed the check, so a failed switch
		// keeps the previous index.
		cameraIndex = tmpcameraIndex;
		if (null != mCamera && !startPreview(mWidth, mHeight)) {
			return;
		}

		if (iVideoCoreInterface != null) {
			iVideoCoreInterface.saveCameraId(cameraIndex);
		}
	}

	/**
	 * Reads Camera's private mNativeContext field by reflection and treats a non-zero Integer or
	 * Long as a live native camera; any reflection error or other type gives false.
	 */
	private boolean checkPermission(Camera camera) {
		if (null != camera) {
			try {
				Field field = Camera.class.getDeclaredField("mNativeContext");
				field.setAccessible(true);
				Object object = field.get(camera);
				if (object instanceof Integer) {
					return (Integer) object != 0;
				} else if (object instanceof Long) {
					return (Long) object != 0;
				}

			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public Camera getCamera() {
		return mCamera;
	}

	@Override
	public void setOrientation(int interfaceOrientation) {
		GenseeLog.d(TAG, "setOrientation ortation = " + interfaceOrientation);
		int oldOrientation = orientation;
	    super.setOrientation(interfaceOrientation);
		// The rotation is recomputed and the size re-notified only when the base call really
		// changed orientation while a preview is running.
		if (oldOrientation != orientation && mPreviewRunning && mCamera != null) {
			caculateRotate();
			notifyPreviewSize();
		}
	}

	@Override
	protected void caculateRotate() {
		int rotation = 0;
		synchronized (cameraLock) {
			rotation = setDisplayRotation(mCamera, cameraInfo);
		}
		// Example: back camera (facing 0) with display rotation 90 gives 270 for orientation 1 and
		// 271 for orientation 10. An orientation outside these cases leaves videoParam.rotate
		// unchanged.
		switch (orientation) {
		case 1:
			videoParam.rotate = cameraInfo.facing == 1 ? rotation
					: (rotation + 180) % 360;
			break;
		case 2:
			videoParam.rotate = rotation;
			break;
		case 12:
			videoParam.rotate = rotation + 1;
			break;
		case 10:
			videoParam.rotate = (cameraInfo.facing == 1 ? rotation
					: (rotation + 180) % 360) + 1;
			break;
		case 11:
		case 13:
			videoParam.rotate = (cameraInfo.facing == 1 ? rotation
					: (rotation + 180) % 360) + 2;
			break;
		}
		GenseeLog.d(TAG, "caculateRotate rotation = " + rotation
				+ videoParam.toString() + "face = " + cameraInfo.facing);
	}

	protected Camera openCamera(int cameraIndex) {
		Camera camera = null;
		synchronized (cameraLock) {
			try {
				GenseeLog.i("videocapture openCamera index = " + cameraIndex);
				// Camera.open throws RuntimeException when the device is busy or unavailable; that
				// is turned into a null result.
				camera = Camera.open(cameraIndex);
			} catch (RuntimeException e) {
				e.printStackTrace();
				GenseeLog.w(TAG, "openCamera " + e.toString());
				camera = null;
			}
			GenseeLog.i("videocapture openCamera isHardEncode = " + isHardEncoded + " index = " + cameraIndex + " camera = " + (camera == null ? "null" : camera.toString()));
			// The listener gets the info and the open result on failure as well, with camera
			// passed as null.
			if (null != onCameraInfoListener) {
				onCameraInfoListener.onCameraInfo(camera, cameraInfo, cameraIndex);
				onCameraInfoListener.onCameraOpen(camera == null ? false : true);
			}
		}
		return camera;
	}

	@Override
	protected void rePreView() {
		if (mPreviewRunning && mCamera != null) {
			synchronized (cameraLock) {
				// The callback is cleared before stopping, so no frame arrives while startPreview
				// reconfigures the camera.
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
			}
		}
		startPreview(mWidth, mHeight);
		return;
	}

	private boolean startPreview(final int previewWidth, final int previewHeight) {
		// Returns false without touching state when no surface holder exists or no camera is open.
		if (!isHolderCreated()) {
			return false;
		}
		if (null == mCamera) {
			return false;
		}
		try {
			Parameters param = mCamera.getParameters();
			List<Size> supportSize = param.getSupportedPreviewSizes();
			if (null != supportSize) {
				for (Size size : supportSize) {
					GenseeLog.d(TAG, "Supported w = " + size.width + " h = "
							+ size.height);
				}
			}

			// If the camera reports no sizes, getOptimalPreviewSize returns null and the next line
			// throws, which the catch turns into releaseCamera and false.
			Size	optimalSize = getOptimalPreviewSize(supportSize,
					previewWidth, previewHeight);
			mWidth = optimalSize.width;
			mHeight = optimalSize.height;
			param.setPreviewSize(optimalSize.width, optimalSize.height);
			notifyPreviewSize();
			// TV builds use NV21; all others use the literal format code shown.
			int format = GenseeConfig.isTV ? ImageFormat.NV21 : 0x32315659;
			param.setPreviewFormat(format);
			GenseeLog.d(TAG, "startPreview optimalSize w =  " + optimalSize.width+" h = " + optimalSize.height);

			final List<String> whitebalanceList = param.getSupportedWhiteBalance();
			if (whitebalanceList != null&& whitebalanceList.contains(Parameters.SCENE_MODE_AUTO)) {
				param.setWhiteBalance(Parameters.SCENE_MODE_AUTO);
			}
			List<String> flashs = param.getSupportedFlashModes();
			if (null != flashs) {
				for (String flash : flashs) {
					if (Parameters.FLASH_MODE_AUTO.equals(flash)) {
						param.setFlashMode(Parameters.FLASH_MODE_AUTO);
						break;
					}
				}
			}
			List<String> scenes = param.getSupportedSceneModes();
			if (null != scenes) {
				for (String scene : scenes) {
					if (Parameters.SCENE_MODE_AUTO.equals(scene)) {
						param.setSceneMode(Parameters.SCENE_MODE_AUTO);
						break;
					}
				}
			}
			List<String> focusModes = param.getSupportedFocusModes();
			if (null != focusModes) {
				for (String focus : focusModes) {
					if (Parameters.FOCUS_MODE_AUTO.equals(focus)) {
						param.setFocusMode(Parameters.FOCUS_MODE_AUTO);
						break;
					}
				}
			}
			List<int[]> fpsList = param.getSupportedPreviewFpsRange();
			int fpsMin = 0;
			int fpsMax = 0;
			if (null != fpsList && fpsList.size() > 0) {
				// pick the range containing the base rate with the lowest max, then the closest min
				for (int i = 0; i < fpsList.size(); i++) {
					int[] range = fpsList.get(i);
					// Worked example with ranges [7000,30000], [15000,15000], [10000,30000]: the
					// first is taken, the second replaces it with the lower max 15000, and the
					// third is ignored, giving 15000-15000. With equal maxima, the min closest to
					// 15000 wins.
					if (nBaseFrate >= range[0] && nBaseFrate <= range[1]) {
						if (fpsMin>0&&fpsMax>0) {
							if (range[1]<fpsMax) {
								fpsMin = range[0];
			                     fpsMax = range[1];
							} else if (range[1] == fpsMax) {
								int tmp = Math.abs(range[0] - nBaseFrate);
								int tmp2 = Math.abs(fpsMin - nBaseFrate);
								if (tmp < tmp2) {
									fpsMin = range[0];
				                     fpsMax = range[1];
				                     }
							}
						}else {
							fpsMin = range[0];
		                     fpsMax = range[1];
						}
						
					}
				}
			}
			// If no supported range contains 15000, the device's default frame-rate range is kept.
			if (fpsMin > 0 && fpsMax > 0) {
				param.setPreviewFpsRange(fpsMin, fpsMax);
				GenseeLog.i(TAG, "camera fps fpsMin = " + fpsMin + " fpsMax = "
						+ fpsMax);
			}
			// Parameters must be applied before the preview starts. caculateRotate also sets the
			// display orientation, and mPreviewRunning is set only after startPreview succeeds.
			mCamera.setParameters(param);
			caculateRotate();
			toStartPreview(mCamera, cameraIndex);
			mPreviewRunning = true;
			startSendThread();// 开始编码。
			return true;
		} catch (Exception ex) {
			releaseCamera();
			GenseeLog.e(TAG, "openCamera fail");
			GenseeLog.e(TAG, ex);
			return false;
		}
	}

	protected void toStartPreview(Camera camera, int cameraId) throws Exception {
		// The callback is registered before startPreview so the first frames already reach
		// onPreviewFrame; the holder call's boolean result is not checked here.
		camera.setPreviewCallback(this);
		setPreviewHolder(camera);
		camera.startPreview();
	}

	@Override
	protected boolean doCameraOpen() {
		if (null == mCamera) {
			// The permission check runs only after initCamera succeeds, so a camera that opens but
			// has a zero handle is released and false is returned.
			if (initCamera() && checkPermission(mCamera)) {
				return startPreview(mWidth, mHeight);
			}
			if (null != mCamera) {
				releaseCamera();
			}
			if (null != onCameraPermissionListener) {
				if (null == mCamera && isHolderCreated()) {
					onCameraPermissionListener
							.onCameraPermission();
				}
			}
			return false;
		} else {
			// With a camera already open, only the rotation is refreshed and no new preview is
			// started.
			caculateRotate();
			return true;
		}
	}

	@Override
	public boolean releaseCamera() {
		synchronized (cameraLock) {
			// The send thread is stopped first, under the same lock that guards open and rotation.
			releaseSendThread();
			if (mCamera != null) {
				GenseeLog.i("videocapture releaseCamera camera not null");
				if (mPreviewRunning) {
					// The preview callback is removed before stopping, so onPreviewFrame gets no
					// frames from a camera being released.
					mCamera.setPreviewCallback(null);
					mCamera.stopPreview();
				}
				mCamera.release();
			} else {
				GenseeLog.i("videocapture releaseCamera camera null");
			}
			mCamera = null;
			// Returns true whether or not a camera was open.
			return true;
		}
	}

	protected boolean initCamera() {
		GenseeLog.i("videocapture isHolderCreated = " + isHolderCreated());
		// Without a created surface holder, nothing is opened and false is returned.
		if (isHolderCreated()) {
			if (cameraIndex != -1) {
				android.hardware.Camera.getCameraInfo(cameraIndex, cameraInfo);
				mCamera = openCamera(cameraIndex);
			} else {
				int cnt = android.hardware.Camera.getNumberOfCameras();
				// With a single camera, index 0 is opened but cameraIndex stays -1; with none, the
				// loop below does not run.
				if (cnt == 1) {
					android.hardware.Camera.getCameraInfo(0, cameraInfo);
					mCamera = openCamera(0);
				} else {
					for (int i = 0; i < cnt; i++) {
						android.hardware.Camera.getCameraInfo(i, cameraInfo);
						// Only front-facing cameras are tried, and the first that opens wins; if
						// none opens, mCamera stays null.
						if (Camera.CameraInfo.CAMERA_FACING_FRONT == cameraInfo.facing) {
							mCamera = openCamera(i);
							if (mCamera != null) {
								cameraIndex = i;
								break;
							}
						}
					}
				}
			}
		}
		GenseeLog.d(TAG, "initCamera mCamera = " + mCamera);
		return null != mCamera;
	}

	protected boolean setPreviewHolder(Camera camera) throws IOException {
		// False when no capture callback is set; otherwise the callback attaches the preview
		// surface.
		return null != captureCallBack && captureCallBack.onSetPreviewHolder(camera);
	}

	private int setDisplayRotation(Camera camera, Camera.CameraInfo info) {
		Context context = captureCallBack.getContext();
		int rotation;
		// An Activity context gives the real display rotation. Otherwise 0 is used for orientation
		// 2 and 90 for any other value.
		if (context instanceof Activity) {
			rotation = getCameraDisplayOrientation((Activity) context, info);
		} else {
			if (2 == orientation) {
				rotation = 0;
			} else {
				rotation = 90;
			}
		}

		if (null != camera) {
			camera.setDisplayOrientation(rotation);
		}
		return rotation;
	}

	@Override
	public boolean isCameraSwitchEnable() {
		return android.hardware.Camera.getNumberOfCameras() > 1;
	}

	/**
	 * Example for a 640x480 target (ratio 1.333): 1280x720 is skipped (ratio 1.778), 800x600 has
	 * height difference 120, and 640x480 has difference 0 and is chosen. An empty list returns
	 * null.
	 */
	public static Size getOptimalPreviewSize(List<Size> sizes, int w, int h) {
		final double ASPECT_TOLERANCE = 0.05;
		if (sizes == null)
			return null;

		Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		int targetHeight = h;

		// Try to find an size match aspect ratio and size
		double targetRatio = (double) w / h;
		for (Size size : sizes) {
			if (size.width >= w && size.height >= h) {
				double ratio = (double) size.width / size.height;
				if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
					continue;
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}

		// Cannot find the one match the aspect ratio, ignore the requirement
		if (optimalSize == null) {
			// This fallback runs when no size is both at least the target and within 0.05 of its
			// ratio; it takes the nearest height regardless of ratio or minimum size.
			minDiff = Double.MAX_VALUE;
			for (Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}

	public static int getCameraDisplayOrientation(Activity activity,
			Camera.CameraInfo info) {
		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		default:
			break;
		}

		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Example: front camera with sensor orientation 270 and display at ROTATION_0 gives
			// (360 - 270) % 360 = 90; at ROTATION_90 it gives (360 - 0) % 360 = 0.
			result = (360 - (info.orientation + degrees) % 360) % 360; // compensate the mirror
		} else { // back-facing
			// Example: back camera with orientation 90 and display at ROTATION_90 gives (90 - 90 +
			// 360) % 360 = 0.
			result = (info.orientation - degrees + 360) % 360;
		}

		return result;
	}

	@Override
	public boolean isSupportFlashOnOrOff() {
		if (mCamera == null) {
			return false;
		}
		Camera.Parameters params = null;
		try {
			// If getParameters throws, the reference is dropped so later calls treat the camera as
			// closed.
			params = mCamera.getParameters();
		} catch (Exception e){
			mCamera = null;
		}

		if (params == null) {
			return false;
		}

		List<String> flashModes = params.getSupportedFlashModes();
		if (flashModes == null) {
			return false;
		}

		// Torch mode is the test, since switchFlashOnOrOff turns the light on with
		// FLASH_MODE_TORCH.
		return flashModes.contains(Parameters.FLASH_MODE_TORCH);
	}

	@Override
	public void switchFlashOnOrOff(final boolean bOpenFlash) {
		if (mCamera == null) {
			return;
		}

		Camera.Parameters params = mCamera.getParameters();
		if (params == null) {
			return;
		}

		List<String> flashModes = params.getSupportedFlashModes();
		if (flashModes == null) {
			return;
		}

		String flashState = params.getFlashMode();
		// Parameters are written only when the mode actually changes and the target mode is
		// supported; otherwise the call returns without effect.
		if (bOpenFlash) {
			if (!Parameters.FLASH_MODE_TORCH.equals(flashState)
					&& flashModes.contains(Parameters.FLASH_MODE_TORCH)) {
				params.setFlashMode(Parameters.FLASH_MODE_TORCH);
				mCamera.setParameters(params);
			} else {
				return;
			}
		} else {
			if (!Parameters.FLASH_MODE_OFF.equals(flashState)
					&& flashModes.contains(Parameters.FLASH_MODE_OFF)) {
				params.setFlashMode(Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(params);
			} else {
				return;
			}
		}
	}
	@Override
	public void focusOnTouch(double x, double y, int dfactor, int mfactor,final int viewWidth,final int viewHeight) {
		  if (mCamera == null) {
			  return;
		  }
		  Camera.Parameters parameters = mCamera.getParameters();
	
            // Support is re-read on every tap because the camera may have been switched since the
            // last one.
            mFocusAreaSupported = parameters.getMaxNumFocusAreas() > 0
                    && isSupported(Camera.Parameters.FOCUS_MODE_AUTO,
                    parameters.getSupportedFocusModes());
            mMeteringAreaSupported = parameters.getMaxNumMeteringAreas() > 0;
        x = (int) Math.round(x);
        y = (int) Math.round(y);
        if (mFocusArea == null){
        	 mFocusArea = new ArrayList<Area>();
                 mFocusArea.add(new Area(new Rect(), 1));	
                 mMeteringArea = new ArrayList<Area>();
                 mMeteringArea.add(new Area(new Rect(), 1));
        }
        // The focus square is dfactor wide. The metering square is 1.5 times mfactor, e.g. mfactor
        // 200 gives 300. Both are given the maximum weight 1000.
        Rect focusRect = calculateTapArea((float)x, (float)y, 1f, viewWidth, viewHeight, dfactor);
        Rect meteringRect = calculateTapArea((float)x, (float)y, 1.5f, viewWidth, viewHeight, mfactor);
        mFocusArea.clear();
        mFocusArea.add(new Area(focusRect, 1000));
        mMeteringArea.clear();
        mMeteringArea.add(new Area(meteringRect, 1000));
        // Failures from setParameters or autoFocus are only logged, so one bad tap does not end
        // the preview.
        try {
            setFocusParameters();
            mCamera.autoFocus(mAutoFocusCallback);
        } catch (Exception ex) {
        	 GenseeLog.e(TAG, "autoFocus exception e.msg = " + ex.getMessage());
        }
	}
	 private static boolean isSupported(String value, List<String> supported) {
	        // A null list counts as unsupported.
	        return supported == null ? false : supported.indexOf(value) >= 0;
	    }
	
	 // maps view coordinates to the camera's -1000..1000 area space
	 private static Rect calculateTapArea(float x, float y, float coefficient,
				int viewWidth, int viewHeight,int focseSize) {
		 GenseeLog.e(TAG, "focus position : " + x + " : " + y);
			// x and y are swapped: left comes from y across the height and top from the mirrored x
			// across the width. Example: view 1080x1920, tap (540,960), size 200 gives
			// Rect(-100,-100,100,100).
			int areaSize = Float.valueOf(focseSize * coefficient).intValue();
			int left = clamp(
					Float.valueOf(((y / viewHeight) * 2000 - 1000)).intValue(),
					areaSize);
			int top = clamp(
					Float.valueOf((((viewWidth - x) / viewWidth) * 2000 - 1000))
							.intValue(), areaSize);
			Rect previewArea = new Rect(left, top, left + areaSize, top
					+ areaSize);
			GenseeLog.d(TAG, "previewArea:" + previewArea.left + "  "
					+ previewArea.top + " " + previewArea.right + " "
					+ previewArea.bottom);
			return previewArea;
		}
	 private static int clamp(int x, int margin) {
	        // Example: x 950 with margin 200 exceeds 1000, so it is pinned to 800 and the square
	        // ends at 1000. An unpinned x is shifted back by half the margin to centre the square
	        // on the tap.
	        if (Math.abs(x) + margin > 1000) {
	            if (x > 0) {
	                x = 1000 - margin;

	            } else {
	                x = margin - 1000;
	            }
	        } else {
	            x -= margin / 2;
	        }
	        return x;
	    }
	 private void setFocusParameters() throws Exception{
		 Camera.Parameters parameters = mCamera.getParameters();
	            // Flash is forced off while focusing. Areas are set only where the flags computed
	            // in focusOnTouch allow them.
	            parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
	        if (mFocusAreaSupported) {
	            parameters.setFocusAreas(mFocusArea);
	        }
	             if (mMeteringAreaSupported) {
	                 parameters.setMeteringAreas(mMeteringArea);
	             }
	             mCamera.setParameters(parameters);
	     }
	 /**
	  * Reports the focus result to the listener, then cancels autofocus on that camera.
	  */
	 private final class AutoFocusCallback
     implements android.hardware.Camera.AutoFocusCallback {
      @Override
      public void onAutoFocus(boolean focused, android.hardware.Camera camera) {
       if (null != onCameraInfoListener) {
				onCameraInfoListener.onManualFocus(focused);
			}
       camera.cancelAutoFocus();
     }
    }
	@Override
	public boolean isSupportFocusAuto() {
		// Checked under cameraLock, so getParameters does not run while another thread is opening
		// or releasing the camera.
		synchronized (cameraLock) {
			if (mCamera != null) {
				Camera.Parameters parameters = mCamera.getParameters();
				return isSupported(Parameters.FOCUS_MODE_AUTO,
						parameters.getSupportedFocusModes());
			}
		}
		return false;
	}
}
