/*
 * GSVideoProcess wires a GPU filter pipeline between camera frames, a preview view and a listener
 * for processed data. Raw frames enter through notifyData into the GPUImageRenderer, which runs
 * the filter built by FilterSetting. The renderer's data-notify callback then asks the view to
 * redraw, either on a GSGlSurfaceView's GL thread or through a TextureViewRender.
 * GPUFilterDataRead is registered as the renderer's data-prepare listener and returns processed
 * frames through onSendData, which forwards them to the OnSendDataListener. The constructor
 * requires OpenGL ES 2.0, and for texture views initTextureRender must run before resize or redraw
 * calls.
 */
package com.gensee.view.beauty;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;

import com.gensee.beauty.GPUFilterDataRead;
import com.gensee.beauty.GPUImageRenderer;
import com.gensee.beauty.TextureViewRender;
import com.gensee.beauty.filter.FilterSetting;
import com.gensee.beauty.filter.utils.Rotation;
import com.gensee.utils.GenseeLog;
import com.gensee.videoparam.VideoParam;

public class GSVideoProcess implements GPUFilterDataRead.OnPrepareDataSendListener {
    private static final String TAG = "GSVideoProcess";
    private Context mContext;
    private GPUImageRenderer mRenderer;
    private GPUFilterDataRead mGpuFilterDataRead;
    private IGSLocalVideoViewImp mLocalVideoViewImp;
    private TextureViewRender mTextureViewRender;
    private FilterSetting mFilterSetting;
    private OnSendDataListener onSendDataListener;
    /**
     * Width and height stay 0 until initTextureRender stores the surface size, so setVideoDataPng
     * resolves the overlay bitmap only once both are positive.
     */
    private int nViewWidth;
    private int nViewHeight;
    private GPUImageRenderer.ScaleType mScaleType = GPUImageRenderer.ScaleType.CENTER_CROP;
    /**
     * Fired by the renderer when a frame is ready. For a GL surface view the redraw request is
     * queued onto that view's GL thread; other views depend on mTextureViewRender, and until
     * initTextureRender creates it, each notification is only logged.
     */
    private GPUImageRenderer.OnDataNotifyListener onDataNotifyListener = new GPUImageRenderer.OnDataNotifyListener() {
        @Override
        public void onNotifyData() {
            if (mLocalVideoViewImp != null) {
                if (mLocalVideoViewImp instanceof GSGlSurfaceView) {
                    ((GSGlSurfaceView) mLocalVideoViewImp).queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            ((GSGlSurfaceView) mLocalVideoViewImp).requestRender();
                        }
                    });
                } else {
                    if (mTextureViewRender != null) {
                        mTextureViewRender.requestRender();
                    } else {
                        GenseeLog.w(TAG, " onNotifyData mTextureViewRender is null");
                    }
                }
            } else {
                GenseeLog.w(TAG, " onNotifyData view is null");
            }
        }
    };

    public GSVideoProcess(Context context, IGSLocalVideoViewImp localVideoViewImp) {
        this.mContext = context;
        this.mLocalVideoViewImp = localVideoViewImp;
        // Throws before any renderer or reader is built when the device reports less than OpenGL
        // ES 2.0.
        if (supportsOpenGLES2(context)) {
        } else {
            throw new IllegalStateException("OpenGL ES 2.0 is not supported on this phone.");
        }

        // The reader must exist before init(), because init registers it as the renderer's
        // data-prepare listener; reversing the order would register null.
        mGpuFilterDataRead = new GPUFilterDataRead();
        mGpuFilterDataRead.setOnPrepareDataSendListener(this);
        init();
    }

    public void setOnSendDataListener(OnSendDataListener onSendDataListener) {
        this.onSendDataListener = onSendDataListener;
    }

    /**
     * Destruction is queued onto the GL thread so it runs where the renderer's GL resources live;
     * for texture views this method does nothing.
     */
    public void releaseGlViewRender() {
        if (mLocalVideoViewImp instanceof GSGlSurfaceView) {
            ((GSGlSurfaceView) mLocalVideoViewImp).queueEvent(new Runnable() {
                @Override
                public void run() {
                    mRenderer.destroy();
                    ((GSGlSurfaceView) mLocalVideoViewImp).requestRender();
                }
            });
        }
    }

    /**
     * If the view size is still unknown, resolving the bitmap is deferred: initTextureRender later
     * resolves it with the real surface size.
     */
    public void setVideoDataPng(Bitmap bitmap) {
        mFilterSetting.setVideoDataPng(bitmap);
        if (nViewWidth > 0 && nViewHeight > 0) {
            mFilterSetting.resolveVideoDataPng(nViewWidth, nViewHeight);
        }
        mGpuFilterDataRead.setVideoDataPng(bitmap);
    }

    /**
     * The stored view size decides whether the filter setting resolves the bitmap now, while the
     * size passed in goes only to the reader.
     */
    public void setVideoDataPng(Bitmap bitmap, int lightX, int lightY, int nViewWidth, int nViewHeight) {
        mFilterSetting.setVideoDataPng(bitmap, lightX, lightY);
        if (this.nViewWidth > 0 && this.nViewHeight > 0) {
            mFilterSetting.resolveVideoDataPng(this.nViewWidth, this.nViewHeight);
        }
        mGpuFilterDataRead.setVideoDataPng(bitmap, nViewWidth, nViewHeight);
    }

    /**
     * The filter setting creates the filter, the renderer is built around it, and the renderer is
     * then handed back to the setting so both share one instance.
     */
    private void init() {
        mFilterSetting = new FilterSetting();
        mRenderer = new GPUImageRenderer(mFilterSetting.getFilter());
        mFilterSetting.setRenderer(mRenderer);
        mRenderer.setOnDataPrepareListener(mGpuFilterDataRead);
        mRenderer.setOnDataNotifyListener(onDataNotifyListener);
        // Only GL surface views are configured here; texture views wait for initTextureRender to
        // supply a SurfaceTexture.
        if (mLocalVideoViewImp instanceof GSGlSurfaceView) {
            setGLSurfaceView((GLSurfaceView) mLocalVideoViewImp);
        }
    }

    /**
     * The first call creates the texture renderer around the shared GPUImageRenderer; later calls
     * reuse it with the new surface and size, which are also stored for later bitmap resolution.
     */
    public void initTextureRender(SurfaceTexture surfaceTexture, int width, int height) {
        if (mTextureViewRender == null) {
            mTextureViewRender = new TextureViewRender(surfaceTexture, width, height, mRenderer);
        } else {
            mTextureViewRender.updateSurfaceTexture(surfaceTexture, width, height);
        }
        mFilterSetting.resolveVideoDataPng(width, height);
        this.nViewWidth = width;
        this.nViewHeight = height;
    }

    /**
     * Assumes initTextureRender has already created mTextureViewRender.
     */
    public void changeSizeTextureRender(int width, int height) {
        mTextureViewRender.surfaceChange(width, height);
    }

    /**
     * Releases the texture renderer, stops the reader's send thread started by toStartPreview,
     * then releases the filter setting.
     */
    public void releaseTextureRender() {
        if (mTextureViewRender != null) {
            mTextureViewRender.release();
        }
        if (mGpuFilterDataRead != null) {
            mGpuFilterDataRead.releaseSendThread();
        }
        mFilterSetting.release();
    }

    /**
     * 切换美颜
     *
     * @param isOpen true为开启，否则为关闭
     */
    public void switchBeauty(boolean isOpen) {
        // Both the reader and the filter setting get the flag so filtering and sending stay in
        // step.
        mGpuFilterDataRead.switchBeauty(isOpen);
        mFilterSetting.switchBeauty(isOpen);
    }

    private void setGLSurfaceView(GLSurfaceView mGLSurfaceView) {
        // Requests an ES 2.0 context with 8-bit RGBA, a 16-bit depth buffer and no stencil.
        // RENDERMODE_WHEN_DIRTY means a frame is drawn only when requestRender is called, which
        // onDataNotifyListener does for each new frame.
        mGLSurfaceView.setEGLContextClientVersion(2);
        mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        mGLSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        mGLSurfaceView.setRenderer(mRenderer);
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mGLSurfaceView.requestRender();
    }

    /* Checks whether the device supports OpenGL ES 2.0 */
    private boolean supportsOpenGLES2(Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 means 2.0 and
        // 0x30000 (3.0) also passes.
        return configurationInfo.reqGlEsVersion >= 0x20000;
    }

    /**
     * 旋转计算
     *
     * @param isFront     是否是前置摄像头
     * @param cameraAngle 角度
     * @param orientation 方向
     */
    public void caculateRotate(boolean isFront, int cameraAngle, int orientation) {
        boolean flipHorizontal;
        boolean flipVertical;
        Rotation rotation;
        // Front cameras are mirrored: at 90 or 270 degrees by a vertical flip, at 0 or 180 by a
        // horizontal one. For example, a front camera at 90 gives ROTATION_90 with only
        // flipVertical set, while a back camera at 0 gives NORMAL with no flips.
        switch (cameraAngle) {
            case 90:
                rotation = Rotation.ROTATION_90;
                flipHorizontal = false;
                flipVertical = isFront;
                break;
            case 180:
                rotation = Rotation.ROTATION_180;
                flipHorizontal = isFront;
                flipVertical = false;
                break;
            case 270:
                rotation = Rotation.ROTATION_270;
                flipHorizontal = false;
                flipVertical = isFront;
                break;
            case 0:
                rotation = Rotation.NORMAL;
                flipHorizontal = isFront;
                flipVertical = false;
                break;
            default:
                // 其他角度不旋转也不翻转
                rotation = Rotation.NORMAL;
                flipHorizontal = false;
                flipVertical = false;
                break;
        }
        mRenderer.setRotationCamera(rotation, flipHorizontal, flipVertical);


        // The display orientation goes only to the reader; rendering uses only the camera angle
        // mapped above.
        if (mGpuFilterDataRead != null) {
            mGpuFilterDataRead.setOrientation(orientation);
        }
    }

    /**
     * 清空待执行的绘制任务并刷新视图
     */
    public void release() {
        // Pending draw tasks are cleared first, so the redraw requested next cannot run them.
        if (mRenderer != null) {
            mRenderer.clearRunOnDraw();
        }
        if (mLocalVideoViewImp != null) {
            if (mLocalVideoViewImp instanceof GSGlSurfaceView) {
                ((GSGlSurfaceView) mLocalVideoViewImp).requestRender();
            } else if (mLocalVideoViewImp instanceof GSTextureView) {
                if (mTextureViewRender != null) {
                    mTextureViewRender.requestRender();
                } else {
                    GenseeLog.w(TAG, " toStartPreview mTextureViewRender is null");
                }
            }
        }
    }

    @Override
    public void onSendData(byte[] data, int width, int height) {
        if (this.onSendDataListener != null) {
            onSendDataListener.onSendData(data, width, height);
        }
    }

    public void notifyData(byte[] data, int width, int height) {
        // Null frames are ignored before reaching the renderer.
        if (data == null) {
            return;
        }
        mRenderer.notifyData(data, width, height);
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        mRenderer.setSurfaceTexture(surfaceTexture);
    }

    /**
     * Triggers a first redraw, then starts the reader's send thread and hands it the video
     * parameters.
     */
    public void toStartPreview(final VideoParam videoParam) {
        if (mLocalVideoViewImp != null) {
            if (mLocalVideoViewImp instanceof GSGlSurfaceView) {
                ((GSGlSurfaceView) mLocalVideoViewImp).requestRender();
            } else if (mLocalVideoViewImp instanceof GSTextureView) {
                if (mTextureViewRender != null) {
                    mTextureViewRender.requestRender();
                } else {
                    GenseeLog.w(TAG, " toStartPreview mTextureViewRender is null");
                }
            }
        }
        if (mGpuFilterDataRead != null) {
            mGpuFilterDataRead.startSendThread();
            mGpuFilterDataRead.setVideoParam(videoParam);
        }
    }

    public interface OnSendDataListener {

        /**
         * 滤镜处理后的数据回调
         *
         * @param data   数据
         * @param width  宽
         * @param height 高
         */
        public void onSendData(byte[] data, int width, int height);
    }
}
