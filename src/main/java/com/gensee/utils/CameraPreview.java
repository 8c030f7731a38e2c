/*
 * SurfaceView that shows the preview of a Camera it is given, and passes frames and focus results
 * to callbacks supplied at construction. The surface callbacks drive the camera: creation attaches
 * the display, and each size or format change restarts the preview with orientation, frame
 * callback and autofocus. Destruction stops frame delivery and the preview. Every camera error is
 * logged and swallowed.
 */
package com.gensee.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 相机预览：surface就绪后开始预览，逐帧回调并自动对焦
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CameraPreview";
    private final Camera camera;
    private final Camera.PreviewCallback previewCallback;
    private final Camera.AutoFocusCallback autoFocusCallback;

    public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCb,
            Camera.AutoFocusCallback autoFocusCb) {
        super(context);
        this.camera = camera;
        previewCallback = previewCb;
        autoFocusCallback = autoFocusCb;
        getHolder().addCallback(this);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
        } catch (Exception e) {
            GenseeLog.w(TAG, e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            // Preview is stopped first because the orientation and preview display are set again
            // below. A failure here is logged, and the restart still goes ahead.
            camera.stopPreview();
        } catch (Exception e) {
            GenseeLog.w(TAG, e);
        }
        try {
            boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            // Portrait rotates the preview by 90 degrees; any other orientation leaves it at 0.
            camera.setDisplayOrientation(portrait ? 90 : 0);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
            camera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            GenseeLog.w(TAG, e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            // The callback is cleared before stopping, so no more frames go to previewCallback
            // once the surface is gone.
            camera.setPreviewCallback(null);
            camera.stopPreview();
        } catch (Exception e) {
            GenseeLog.w(TAG, e);
        }
    }
}
