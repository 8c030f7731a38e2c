/*
 * Adds beauty processing to the Camera2 capture. Camera frames go to a GSVideoProcess, which
 * renders them to the given view and returns processed frames through onSendData into the base
 * class's addData. sendValidData sends each frame either to the hardware encoder or to the video
 * core. Rotation is worked out here from the camera characteristics and passed to the processor.
 */
package com.gensee.view.beauty;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Build;
import android.view.Surface;

import com.gensee.utils.GenseeLog;
import com.gensee.videoparam.VideoParam;
import com.gensee.view.VideoCamera2Capture;
import com.gensee.view.VideoCapture;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class GSVideoCamera2Capture extends VideoCamera2Capture implements GSVideoProcess.OnSendDataListener, IGSVideoCapture {
    private static final String TAG              = "GSVideoCamera2Capture";
    /**
     * Created once per capture and used by every delegating method; releaseCamera releases it
     * after the camera.
     */
    private GSVideoProcess videoProcess;

    public GSVideoCamera2Capture(Context context, IGSLocalVideoViewImp iGSLocalVideoViewImp) {
        videoProcess = new GSVideoProcess(context, iGSLocalVideoViewImp);
        videoProcess.setOnSendDataListener(this);
    }

    @Override
    public void releaseGlViewRender() {
        videoProcess.releaseGlViewRender();
    }

    @Override
    public void setVideoDataPng(Bitmap bmpOverlay) {
        videoProcess.setVideoDataPng(bmpOverlay);
    }

    @Override
    public void setVideoDataPng(Bitmap p, int waterMark, int left, int top, int width) {
        videoProcess.setVideoDataPng(p, waterMark, left, top, width);
    }

    @Override
    public void initTextureRender(SurfaceTexture surface, int width, int height) {
        videoProcess.initTextureRender(surface, width, height);
    }

    @Override
    public void changeSizeTextureRender(int width, int height) {
        videoProcess.changeSizeTextureRender(width, height);
    }

    @Override
    public void releaseTextureRender() {
        videoProcess.releaseTextureRender();
    }

    @Override
    public void switchBeauty(boolean on) {
        videoProcess.switchBeauty(on);
    }

    /**
     * With no characteristics, no rotation is sent to the processor.
     */
    @Override
    protected void caculateRotate() {
        if (characteristics == null) {
            return;
        }
        Context context = captureCallBack.getContext();
        int degress = 0;
        // With an Activity the display rotation is taken into account; otherwise an orientation of
        // 2 or 12 gives 0, and any other value uses the raw sensor orientation.
        if (context instanceof Activity) {
            degress = getCameraOrientation((Activity)context);
        } else if (2 == orientation || 12 == orientation){
            degress = 0;
        } else {
            degress = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        }
        boolean front = characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT;
        videoProcess.caculateRotate(front, degress, orientation);
    }

    /**
     * Combines the sensor orientation with the display rotation: the front camera adds them and
     * the back camera subtracts, both modulo 360. For example, sensor 270 with rotation 90 gives
     * (270 + 90) % 360 = 0 on the front camera, and sensor 90 with rotation 270 gives (90 - 270 +
     * 360) % 360 = 180 on the back camera. The added 360 keeps the result from going negative.
     */
    private int getCameraOrientation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation)
        {
            case Surface.ROTATION_0:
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
        }

        int result = 0;
        if (characteristics != null) {
            if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
                result = (characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) + degrees) % 360;
            } else {
                result = (characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) - degrees + 360) % 360;
            }
        }
        else {
            // With no characteristics the result stays 0.
            GenseeLog.w(TAG, "getCameraOrientation characteristics == null");
        }
        return result;
    }

    /**
     * Each Camera2 frame is passed to the processor along with its size.
     */
    @Override
    protected void processVideoData(byte[] videoData, int width, int height) {
        videoProcess.notifyData(videoData, width, height);
    }

    @Override
    protected void toStartPreview() {
        // The Camera2 path clears the processor's SurfaceTexture before starting its preview.
        videoProcess.setSurfaceTexture(null);
        videoProcess.toStartPreview(videoParam);
    }

    @Override
    protected void sendValidData(VideoCapture.VideoData videoData) {
        // The send parameters are created once and reused, with the width and height updated from
        // each frame.
        if (mSendVideoParam == null) {
            mSendVideoParam = new VideoParam();
        }
        mSendVideoParam.width = videoData.getWidth();
        mSendVideoParam.height = videoData.getHeight();
        mSendVideoParam.bitCount = videoParam.bitCount;
        mSendVideoParam.fmt = 16;
        // With hardware encoding the frame goes only to the encoder, and otherwise only to the
        // video core; if that target is null, the frame is dropped.
        if (isHardEncoded) {
            if (mVideoHardEncoded != null) {
                mVideoHardEncoded.sendEncodeFrame(videoData.getData(), videoData.getWidth(), videoData.getHeight(), 0);
            }
        } else {
            if (iVideoCoreInterface != null) {
                iVideoCoreInterface.sendVideoData(videoData.getData(), mSendVideoParam);
            }
        }
    }

    @Override
    public void onSendData(byte[] data, int width, int height) {
        addData(data, width, height);
    }

    @Override
    public boolean releaseCamera() {
        // The base camera is released before the processor, and the base result is returned
        // unchanged.
        boolean success = super.releaseCamera();
        videoProcess.release();
        return success;
    }
}
