/*
 * Shows local camera video with beauty processing inside a black RelativeLayout and passes the
 * local video API on to a capture object. The constructor builds either a TextureView or a
 * GLSurfaceView child and registers itself as that child's listener. It then creates a Camera2 or
 * legacy capture that renders into the child. Surface events from the child drive the capture: an
 * available surface starts rendering, and a destroyed or detached surface releases the camera.
 * open defers the camera start to the UI queue, and release tears the capture down and sets it to
 * null.
 */
package com.gensee.view.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.utils.GenseeLog;
import com.gensee.videoparam.IVideoCoreInterface;
import com.gensee.videoparam.OnVideoHardEncodeDataCallback;
import com.gensee.view.ILocalVideoView;
import com.gensee.view.VideoCapture;

import java.io.IOException;

/**
 * 类名说明：封装了美颜功能的本地视频显示
 */
public class GSLocalVideoView extends RelativeLayout implements IGSLocalVideoView, VideoCapture.OnCaptureCallBack, GSTextureView.OnTextureViewListener, GSGlSurfaceView.OnGlSurfaceViewListener {
    private final static String TAG = "GSLocalVideoView";
    private IGSLocalVideoViewImp mVideoViewImp;
    private VideoCapture mVideoCapture;
    /**
     * init is the only reader of this field and runs from the constructor, so the kind of child
     * view is fixed by the value the field has at construction.
     */
    private IGSLocalVideoViewType type = IGSLocalVideoViewType.TYPE_TEXTUREVIEW;

    public GSLocalVideoView(Context context) {
        this(context, null);
    }

    public GSLocalVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GSLocalVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The cast holds for both capture classes that init can create, since each implements
     * IGSVideoCapture.
     */
    public void switchBeauty(boolean on) {
        ((IGSVideoCapture)mVideoCapture).switchBeauty(on);
    }

    private void init() {
        setBackgroundColor(Color.BLACK);
        // The two kinds of child report back through different listener interfaces, so each branch
        // registers this view differently.
        if (type == IGSLocalVideoViewType.TYPE_TEXTUREVIEW) {
            mVideoViewImp = new GSTextureView(getContext());
            ((GSTextureView)mVideoViewImp).setOnTextureViewListener(this);
        } else {
            mVideoViewImp = new GSGlSurfaceView(getContext());
            ((GSGlSurfaceView)mVideoViewImp).setOnGlSurfaceViewListener(this);
        }

        // The child fills the layout and is centred, so the preview covers the whole view.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        addView((View) mVideoViewImp, params);

        // The capture gets the child so that its processor can render into it;
        // VideoCapture.isUseCamera2 chooses between the Camera2 and the legacy camera capture.
        if (VideoCapture.isUseCamera2()) {
            mVideoCapture = new GSVideoCamera2Capture(getContext(), mVideoViewImp);
        } else {
            mVideoCapture = new GSVideoCapture(getContext(), mVideoViewImp);
        }
        mVideoCapture.setOnCaptureCallBack(this);
    }

    @Override
    public void setGSLocalVideoViewType(IGSLocalVideoViewType type){
        this.type = type;
    }

    @Override
    public boolean isCameraSwitchEnable() {
        return mVideoCapture.isCameraSwitchEnable();
    }

    @Override
    public void doCameraSwitch() {
        mVideoCapture.doCameraSwitch();
    }

    @Override
    public int getOrientation() {
        return mVideoCapture.getOrientation();
    }

    @Override
    public void setOrientation(int orientation) {
        mVideoCapture.setOrientation(orientation);
    }

    @Override
    public boolean close() {
        return mVideoCapture.close();
    }

    @Override
    public boolean open(Object obj, IVideoCoreInterface iVideoCoreInterface) {
        // The object and the core are handed to the capture at once, but the camera start is
        // posted to the message queue, so it runs after the current UI work.
        mVideoCapture.open(obj, iVideoCoreInterface);
        // 打开摄像头前确保视图可见
        post(new Runnable() {
            @Override
            public void run() {
                // Making the view visible first also shows the child surface, through the
                // setVisibility override below, before the camera opens.
                if (getVisibility() != View.VISIBLE) {
                    setVisibility(View.VISIBLE);
                }
                // release may set the capture to null before this posted task runs, so the camera
                // is opened only if a capture still exists.
                if (mVideoCapture != null) {
                    mVideoCapture.cameraOpen();
                }
            }
        });
        return false;
    }

    @Override
    public Camera getCamera() {
        return mVideoCapture.getCamera();
    }

    @Override
    public void setHardEncode(boolean hardEncode) {
        mVideoCapture.setHardEncode(hardEncode);
    }

    @Override
    public boolean isVideoHardEncode() {
        return mVideoCapture.isVideoHardEncode();
    }

    @Override
    public void setVideoSize(int width, int height) {
        mVideoCapture.setVideoSize(getContext(), width, height);
    }

    @Override
    public void setOnCameraPermissionListener(ILocalVideoView.OnCameraPermissionListener listener) {
        mVideoCapture.setOnCameraPermissionListener(listener);
    }

    @Override
    public void setOnCameraInfoListener(ILocalVideoView.OnCameraInfoListener listener) {
        mVideoCapture.setOnCameraInfoListener(listener);
    }

    /**
     * On the TextureView path the renderer is set up on the new SurfaceTexture before the capture
     * is told that a surface exists.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        ((IGSVideoCapture)mVideoCapture).initTextureRender(surface, width, height);
        surfaceAvailable();
    }

    /**
     * Only the renderer is resized here; no camera call is made.
     */
    @Override
    public void onSurfaceTextureSizeChanged(int width, int height) {
        ((IGSVideoCapture)mVideoCapture).changeSizeTextureRender(width, height);
    }

    /**
     * The TextureView path releases only the camera here; its texture renderer is released later,
     * in release.
     */
    @Override
    public void onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releaseCamera();
    }

    /**
     * On the GL path the GL view renderer is released before the camera, while attaching only
     * calls surfaceAvailable.
     */
    @Override
    public void onGlDetachedFromWindow() {
        ((IGSVideoCapture)mVideoCapture).releaseGlViewRender();
        releaseCamera();
    }

    @Override
    public void onGlAttachedToWindow() {
        surfaceAvailable();
    }

    /**
     * Both helpers accept a null capture, because view callbacks can still reach them after
     * release.
     */
    private void releaseCamera() {
        if (mVideoCapture != null) {
            GenseeLog.d(TAG, "videocapture releaseCamera");
            mVideoCapture.releaseCamera();
        }
    }

    private void surfaceAvailable() {
        if (mVideoCapture != null) {
            GenseeLog.d(TAG, "videocapture surfaceAvailable capture.isPreviewing() = " + mVideoCapture.isPreviewing());
            mVideoCapture.surfaceAvailable();
        }
    }

    /**
     * Keeps the child's visibility the same as this layout's.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        ((View)mVideoViewImp).setVisibility(visibility);
    }

    /**
     * Works only when the child is a GLSurfaceView; with the TextureView child it does nothing.
     */
    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        if (mVideoViewImp instanceof GSGlSurfaceView) {
            ((GSGlSurfaceView)mVideoViewImp).setZOrderMediaOverlay(true);
        }
    }

    /**
     * Like setZOrderMediaOverlay, this applies only to the GLSurfaceView child.
     */
    public void setZOrderOnTop(boolean onTop) {
        if (mVideoViewImp instanceof GSGlSurfaceView) {
            ((GSGlSurfaceView)mVideoViewImp).setZOrderOnTop(true);
        }
    }

    /**
     * The capture is released before the texture renderer, and setting it to null turns a second
     * release into a no-op. The other delegating methods use the capture without a null check, so
     * they must be called before release.
     */
    @Override
    public void release() {
        if (mVideoCapture != null) {
            mVideoCapture.release();
            if (mVideoViewImp instanceof GSTextureView && mVideoCapture != null) {
                ((IGSVideoCapture)mVideoCapture).releaseTextureRender();
            }
            mVideoCapture = null;
        }
    }

    @Override
    public void setVideoCore(IVideoCoreInterface iVideoCoreInterface) {
        mVideoCapture.setVideoCore(iVideoCoreInterface);
    }

    /**
     * Passes an overlay bitmap to the capture's processor; the five-argument form also passes
     * waterMark, a position and a width.
     */
    public void setVideoDataPng(Bitmap bmpOverlay) {
        ((IGSVideoCapture)mVideoCapture).setVideoDataPng(bmpOverlay);
    }

    public void setVideoDataPng(Bitmap p, int waterMark, int left, int top, int width) {
        ((IGSVideoCapture)mVideoCapture).setVideoDataPng(p, waterMark, left, top, width);
    }

    @Override
    public void setHardEncodeDataCallback(OnVideoHardEncodeDataCallback callback) {
        mVideoCapture.setHardEncodeDataCallback(callback);
    }

    @Override
    public void setFps(int fps) {
        mVideoCapture.setFps(fps);
    }

    @Override
    public void setBitRate(int bitRate) {
        mVideoCapture.setBitRate(bitRate);
    }

    @Override
    public void switchFlashOnOrOff(boolean on) {
        mVideoCapture.switchFlashOnOrOff(on);
    }

    @Override
    public boolean isSupportFlashOnOrOff() {
        return mVideoCapture.isSupportFlashOnOrOff();
    }

    @Override
    public void focusOnTouch(double positionWidth, double positionHeight, int previewWidth, int previewHeight, int areaWidth, int areaHeight) {
        mVideoCapture.focusOnTouch(positionWidth, positionHeight, previewWidth, previewHeight, areaWidth, areaHeight);
    }

    @Override
    public boolean isSupportFocusAuto() {
        return mVideoCapture.isSupportFocusAuto();
    }

    /**
     * These three view-interface methods return fixed values: no SurfaceTexture, a holder always
     * reported as created, and no preview holder set.
     */
    @Override
    public SurfaceTexture getSurfaceTexTure() {
        return null;
    }

    @Override
    public boolean isHolderCreated() {
        return true;
    }

    @Override
    public boolean onSetPreviewHolder(Camera camera) throws IOException {
        return false;
    }
}
