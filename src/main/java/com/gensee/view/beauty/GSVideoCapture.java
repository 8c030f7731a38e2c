/*
 * Adds beauty processing to the legacy Camera capture. The preview is bound to a new
 * SurfaceTexture that is shared with a GSVideoProcess, and each preview frame goes to that
 * processor. The processor returns processed frames through onSendData into the base class's
 * addData. sendValidData sends frames to the hardware encoder or to the video core, and rotation
 * is worked out from the CameraInfo and the display.
 */
package com.gensee.view.beauty;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.view.Surface;

import com.gensee.videoparam.VideoParam;
import com.gensee.view.VideoCameraCapture;
import com.gensee.view.VideoCapture;

import java.io.IOException;
import java.util.Calendar;

/**
 * 类名说明：美颜处理负责收集数据及显示数据
 */
class GSVideoCapture extends VideoCameraCapture implements GSVideoProcess.OnSendDataListener, IGSVideoCapture {

    private final static String TAG = "GSVideoCapture";

    private GSVideoProcess videoProcess;
    /**
     * Set during preview setup; until then, preview frames are ignored.
     */
    private Camera.Size previewSize;

    long nTime1 = Calendar.getInstance().getTimeInMillis();
    int nFrameCount = 0;
    long nFrameCountTime = Calendar.getInstance().getTimeInMillis();

    public GSVideoCapture(Context context, IGSLocalVideoViewImp iGSLocalVideoViewImp) {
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

    @Override
    protected void caculateRotate() {
        // As in the Camera2 capture, an Activity gives a rotation that includes the display;
        // otherwise an orientation of 2 or 12 gives 0, and other values use cameraInfo.orientation
        // directly.
        Context context = captureCallBack.getContext();
        int degress = 0;
        if (context instanceof Activity) {
            degress = getCameraOrientation((Activity)context, cameraInfo);
        } else if (2 == orientation || 12 == orientation){
            degress = 0;
        } else {
            degress = cameraInfo.orientation;
        }
        boolean front = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        videoProcess.caculateRotate(front, degress, orientation);
    }


    /**
     * The size passed on is the one read when the preview was set up.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (previewSize != null) {
            videoProcess.notifyData(data, previewSize.width, previewSize.height);
        }
    }

    /**
     * The processor gets the texture before the camera starts previewing into it. The preview size
     * is read after the texture is attached, and the preview callback is registered before
     * startPreview, so every preview frame reaches onPreviewFrame.
     */
    private void setUpSurfaceTexture(Camera camera) {
        try {
            SurfaceTexture surfaceTexture = new SurfaceTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            videoProcess.setSurfaceTexture(surfaceTexture);
            camera.setPreviewTexture(surfaceTexture);
            previewSize = camera.getParameters().getPreviewSize();
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException e) {
            // On IOException the stack trace is printed and the preview does not start, although
            // the processor keeps the new texture.
            e.printStackTrace();
        }
    }

    /**
     * The processor's preview starts only after the camera preview has been set up.
     */
    @Override
    protected void toStartPreview(Camera camera, int requestOrientation) throws Exception {
        setUpSurfaceTexture(camera);
        videoProcess.toStartPreview(videoParam);
    }

    /**
     * Uses the same rule as the Camera2 capture: front cameras add the display rotation to
     * info.orientation and back cameras subtract it, modulo 360. For example, info.orientation 90
     * with ROTATION_90 gives 0 on the back camera and 180 on the front camera.
     */
    private int getCameraOrientation(Activity activity, Camera.CameraInfo info) {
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

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    @Override
    protected void sendValidData(VideoCapture.VideoData videoData) {
        // Created on first use and reused, with each frame's width and height written in.
        if (mSendVideoParam == null) {
            mSendVideoParam = new VideoParam();
        }
        mSendVideoParam.width = videoData.getWidth();
        mSendVideoParam.height = videoData.getHeight();
        mSendVideoParam.bitCount = videoParam.bitCount;
        mSendVideoParam.fmt = 16;
        // Hardware encoding sends the frame only to the encoder, and otherwise only to the video
        // core; if that target is null, the frame is dropped.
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
        // The processor is released after the base camera, whatever the base result.
        boolean success = super.releaseCamera();
        videoProcess.release();
        return success;
    }
}
