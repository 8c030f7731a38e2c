/*
 * Base class for local camera capture: subclasses supply the camera open, close and switch hooks,
 * while this class holds the preview size, orientation and encoder settings and moves frames from
 * the camera to the video core. Frames handed to addData are copied into recycled buffers and
 * queued, at most two at a time, under one lock. The thread started by startSendThread takes them
 * in run, passes each through the native rotation and crop in sendValidData, and returns the
 * buffer for reuse. The native result comes back through onSinkCropRotationData, which routes it
 * either to the VideoHardEncoded instance or, for software encoding, straight to the video core.
 * open only records parameters and marks a preview as pending; the camera is actually started by
 * surfaceAvailable or cameraOpen.
 */
package com.gensee.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;

import com.gensee.common.RTSharedPref;
import com.gensee.convert.VideoCoreLibrary;
import com.gensee.media.ColorFormatConversion;
import com.gensee.media.MediaConfiger;
import com.gensee.utils.GenseeLog;
import com.gensee.videoparam.IVideoCoreInterface;
import com.gensee.videoparam.OnVideoHardEncodeDataCallback;
import com.gensee.videoparam.VideoParam;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class VideoCapture implements ILocalVideoView, Runnable {

    protected static final String TAG = "VideoCapture";
    /**
     * Receives frame sizes, the camera index and software-encoded frames; every call made on it in
     * this class is guarded by a null check.
     */
    protected IVideoCoreInterface iVideoCoreInterface;

    /**
     * Exists only while hard encoding is on and a preview is starting or running; it is released
     * and nulled when hard encoding is switched off, when cameraOpen runs in software mode, or
     * when capture closes.
     */
    protected VideoHardEncoded mVideoHardEncoded;
    /**
     * Reused descriptor for software-encoded frames, created lazily in onSinkCropRotationData and
     * overwritten on every frame.
     */
    protected VideoParam mSendVideoParam;

    /**
     * Kept here so an encoder created later in initHardEncoder receives the same callback.
     */
    private OnVideoHardEncodeDataCallback dataCallback;
    protected Object cameraLock = new Object();

    protected ILocalVideoView.OnCameraInfoListener onCameraInfoListener;
    protected ILocalVideoView.OnCameraPermissionListener onCameraPermissionListener;

    //摄像头方向
    protected int orientation = 2;
    //用户设置的视频帧率
    protected int mFps;

    //是否已在预览过程
    protected boolean mPreviewRunning = false;
    //是否在预览要开始但还没开始
    protected boolean mBeginPreviewRunning = false;
    //预览宽度
    protected int mWidth = 0;
    //预览高度
    protected int mHeight = 0;
    //本地视频参数
    protected VideoParam videoParam;
    /**
     * -1 means no camera chosen yet; setVideoParam takes the core's stored index or falls back to
     * the parameter's, and close resets it to -1 when KEY_JOIN_STATUS is 1.
     */
    protected int cameraIndex = -1;

    //用户是否选择了硬编码
    protected boolean isHardEncoded = false;
    /**
     * Applied to the hard encoder when it is created, and forwarded by each later setBitRate.
     */
    protected int mBitRate;
    private Thread sendThread;
    /**
     * Keeps run looping; releaseSendThread clears it and then interrupts the wait in sendData so
     * the loop can see the change.
     */
    private boolean bSendFlag = true;

    /**
     * Frames waiting to be sent, capped at two by addData; frames arriving while it is full are
     * dropped. Guarded by object.
     */
    private List<VideoData> dataList = new ArrayList<>();
    /**
     * Arrays of frames already sent, handed back to addData so a new array is not allocated per
     * frame. Guarded by object.
     */
    private List<byte[]> recoverDataList = new ArrayList<>();
    protected OnCaptureCallBack captureCallBack;
    protected MediaConfiger configer = MediaConfiger.getConfiger();
    /**
     * Used only on the software path in sendValidData; hard-encoded frames reach the native crop
     * unconverted.
     */
    private ColorFormatConversion conversion = ColorFormatConversion.createConversion();

    public void setVideoCoreInterface(IVideoCoreInterface iVideoCoreInterface) {
        this.iVideoCoreInterface = iVideoCoreInterface;
    }

    @Override
    public void setHardEncode(boolean isHard) {

        GenseeLog.d(TAG, "setHardEncode isHardEncode " + isHard);
        // Turning hard encoding on builds an encoder now only if a preview is already running;
        // otherwise cameraOpen builds it later. Turning it off releases any encoder at once. The
        // flag is stored last, which does not affect initHardEncoder since it does not read the
        // flag.
        if(isHard){
            if(isPreviewing()) {
                // hard init
                initHardEncoder();
            }
        }
        // close hard encoded
        else {
            if (mVideoHardEncoded != null) {
                mVideoHardEncoded.release();
                mVideoHardEncoded = null;
            }
        }

        this.isHardEncoded = isHard;
    }

    @Override
    public boolean isVideoHardEncode() {
        return isHardEncoded;
    }

    @Override
    public void setVideoSize(int width, int height) {
        mHeight = height;
        mWidth = width;
    }

    /**
     * Tells the video core first, then stores the size locally; with no core only the local size
     * changes.
     */
    public void setVideoSize(Context context, int width, int height) {
        GenseeLog.d(TAG, "setVideoSize width = " + width + " height = " + height);
        if (null != iVideoCoreInterface) {
            iVideoCoreInterface.setVideoSize(context, width, height);
        }
        setVideoSize(width, height);
    }

    @Override
    public int getOrientation() {
        return orientation;
    }

    /**
     * 设置本地参数 保存会话时会覆盖
     *
     * @param videoParam 视频参数
     */
    public void setVideoParam(VideoParam videoParam) {
        this.videoParam = videoParam;
        int saveWidth = videoParam.width;
        int saveHeight = videoParam.height;

        // The size stored comes from shared preferences when they exist, defaulting to 320x240, so
        // the parameter's own width and height are used only when the preferences instance is
        // null.
        if (RTSharedPref.getIns() != null) {
            saveWidth = RTSharedPref.getIns().getInt("save.video.width", 320);
            saveHeight = RTSharedPref.getIns().getInt("save.video.height", 240);
        }

        GenseeLog.d(TAG, "setVideoParam param.width = " + videoParam.width + " param.height = " + videoParam.height
                + " width = " + saveWidth + " height = " + saveHeight);
        setVideoSize(saveWidth, saveHeight);

        // The core's saved camera index wins; only when it reports -1 is the parameter's index
        // taken and saved back to the core.
        if (null != iVideoCoreInterface) {
            cameraIndex = iVideoCoreInterface.getCameraId();
            if (-1 == cameraIndex) {
                cameraIndex = this.videoParam.cameraIndex;
                iVideoCoreInterface.saveCameraId(cameraIndex);
            }
        } else {
            cameraIndex = this.videoParam.cameraIndex;
        }
    }

    /**
     * 通知surface创建完成
     */
    public void surfaceAvailable() {
        // Starts the camera only if open was already called or a preview is running, so a surface
        // appearing before open does nothing and open alone never starts the camera.
        if (isBeginingPreviewing() || isPreviewing()) {
            cameraOpen();
        }
    }

    @Override
    public boolean close() {
        // Clearing the pending flag first means a later surfaceAvailable will not start the camera
        // again once closeCamera has also cleared mPreviewRunning.
        mBeginPreviewRunning = false;
        GenseeLog.i("videocapture close start");
        if (isHardEncoded && mVideoHardEncoded != null) {
            mVideoHardEncoded.release();
            mVideoHardEncoded = null;
        }
        // The camera index is reset only when KEY_JOIN_STATUS is 1; otherwise it is kept and only
        // a warning is logged.
        if (RTSharedPref.getIns() != null && RTSharedPref.getIns().getInt("KEY_JOIN_STATUS", 0) == 1) {
            cameraIndex = -1;
            if (iVideoCoreInterface != null) {
                iVideoCoreInterface.saveCameraId(cameraIndex);
            }
        } else {
            GenseeLog.w(TAG, "no switch camera index, RTSharePref getIns is null");
        }

        return doCameraClose();
    }

    /**
     * 完全关闭视频
     *
     * @return true 关闭成功
     */
    private boolean doCameraClose() {
        return closeCamera();
    }

    /**
     * 关闭相机
     *
     * @return true 成功
     */
    private boolean closeCamera() {
        // mPreviewRunning is cleared whatever releaseCamera returns, and that result is passed
        // back up to close.
        boolean result = releaseCamera();
        mPreviewRunning = false;
        return result;
    }

    @Override
    public boolean open(Object o, IVideoCoreInterface iVideoCoreInterface) {
        // Only a VideoParam argument is accepted; any other object returns false, though the core
        // reference has already been replaced.
        this.iVideoCoreInterface = iVideoCoreInterface;
        if (o instanceof VideoParam) {
            GenseeLog.i("videocapture open start");
            setVideoParam((VideoParam) o);
            // 开启显示
            mBeginPreviewRunning = true;
            return true;
        }
        return false;
    }

    /**
     * 完全开启摄像头
     *
     * @return true 已开启
     */
    public boolean cameraOpen() {
        GenseeLog.d("videocapture cameraOpen start isHardEncoded = " + isHardEncoded + " mWidth = " + mWidth + " mHeight = " + mHeight);
        // Brings the encoder in line with the current mode before the subclass opens the camera:
        // an existing hard encoder is asked for a key frame so receivers get one after the reopen,
        // a missing one is created, and in software mode any leftover encoder is released.
        if (isHardEncoded) {
            if (mVideoHardEncoded != null) {
                GenseeLog.d("videocapture forceKeyFrame");
                mVideoHardEncoded.forceKeyFrame();
            } else {
                // re config
                initHardEncoder();
            }
        } else {// 需要软编
            if (mVideoHardEncoded != null) {// 之前硬编释放
                mVideoHardEncoded.release();
                mVideoHardEncoded = null;
            }
        }
        return doCameraOpen();
    }

    /**
     * 硬编初始化
     */
    private void initHardEncoder() {
        // Does nothing when an encoder exists, so repeated calls keep a single instance. The size
        // is fixed at creation from mWidth and mHeight; bit rate, fps and callback are pushed
        // before start so the encoder begins with them.
        if (mVideoHardEncoded == null) {
            mVideoHardEncoded = new VideoHardEncoded(mWidth, mHeight, iVideoCoreInterface);
            mVideoHardEncoded.setVideoCore(iVideoCoreInterface);
            mVideoHardEncoded.setHardEncodeDataCallback(dataCallback);
            mVideoHardEncoded.setBitRate(mBitRate);
            mVideoHardEncoded.setFps(mFps);
            mVideoHardEncoded.start();
        }
    }

    /**
     * 摄像头开启
     *
     * @return true已开启
     */
    protected boolean doCameraOpen() {
        // The base version opens nothing and reports false; subclasses provide the real camera.
        return false;
    }

    /**
     * 是否正在摄像预览
     *
     * @return true 是
     */
    public boolean isPreviewing() {
        return mPreviewRunning;
    }

    /**
     * 是否双摄像可切换
     *
     * @return true可切换
     */
    @Override
    public boolean isCameraSwitchEnable() {
        return false;
    }

    @Override
    public void doCameraSwitch() {
    }

    protected boolean isBeginingPreviewing() {
        return mBeginPreviewRunning;
    }

    @Override
    public Camera getCamera() {
        return null;
    }

    public void setOnCaptureCallBack(OnCaptureCallBack captureCallBack) {
        this.captureCallBack = captureCallBack;
    }

    @Override
    public void run() {
        // Loops until bSendFlag is cleared; a null from sendData just re-checks the flag. After a
        // frame is sent its array goes back to recoverDataList for addData to reuse, and more than
        // five waiting arrays is only logged.
        while (bSendFlag) {
            VideoData videoData = sendData();
            if (videoData != null && videoData.isValidData()) {
                sendValidData(videoData);
                // 回收
                synchronized (object) {
                    recoverDataList.add(videoData.getData());
                    if (recoverDataList.size() > 5) {
                        GenseeLog.d(TAG, "recoverDataList length = "
                                + recoverDataList.size());
                    }
                }
            }
        }
    }

    protected void sendValidData(VideoData videoData) {
        // fmt is overwritten with 16 on every frame before the native call, replacing whatever the
        // caller's VideoParam held. Hard mode passes the raw camera bytes; software mode first
        // converts them using the frame's own width and height. Both pass videoParam's size and
        // rotation plus mWidth and mHeight.
        videoParam.fmt = 16;
        if (isHardEncoded) {
            VideoCoreLibrary.OnRotationCropData(videoData.getData(), videoParam.width, videoParam.height, videoParam.fmt,
                    videoParam.rotate, this, mWidth, mHeight);
        } else {
            VideoCoreLibrary.OnRotationCropData(conversion.convert(videoData.getData(), videoData.width, videoData.height),
                    videoParam.width, videoParam.height, videoParam.fmt,
                    videoParam.rotate, this, mWidth, mHeight);
        }
    }


    /**
     * c++层裁剪之后的数据回调
     *
     * @param data   裁剪之后的数据
     * @param width  裁剪之后的宽
     * @param height 裁剪之后的高
     * @param rotate 旋转角度
     * @param fmt    数据格式
     */
    protected void onSinkCropRotationData(byte[] data, int width, int height, int rotate, int fmt) {
        // In hard mode the frame goes to the encoder and is silently dropped if none exists yet.
        if (isHardEncoded) {
            if (mVideoHardEncoded != null) {
                mVideoHardEncoded.sendEncodeFrame(data, width, height, 0);
            }
        }
        // 软编代理
        else {
            // Software mode sends the cropped frame straight to the core, taking width and height
            // from this callback but bit count and format from videoParam, so the format sent is
            // the 16 set in sendValidData.
            if (null != iVideoCoreInterface && data != null) {
                if (null == mSendVideoParam) {
                    mSendVideoParam = new VideoParam();
                }
                mSendVideoParam.width = width;
                mSendVideoParam.height = height;
                mSendVideoParam.bitCount = videoParam.bitCount;
                mSendVideoParam.fmt = videoParam.fmt;
                iVideoCoreInterface.sendVideoData(data, mSendVideoParam);
            }
        }
    }

    /**
     * Reuses the oldest returned buffer when its length matches, otherwise allocates a new one.
     * The frame is copied because the caller may overwrite its array. The recovered list is read
     * here under the same lock that run uses when it adds.
     */
    protected void addData(byte[] data, int width, int height) {
        byte[] recover = null;
        synchronized (object) {
            if (recoverDataList.size() > 0) {
                recover = recoverDataList.remove(0);
            }
        }

        // A recovered array is reused only on an exact length match; e.g. a 115200-byte frame
        // arriving when the oldest returned array is 460800 bytes gets a new array, and the old
        // one is discarded.
        if (recover == null || recover.length != data.length) {
            recover = new byte[data.length];
        }
        System.arraycopy(data, 0, recover, 0, data.length);
        data = recover;
        addData(new VideoData(data, width, height));
    }

    private void addData(VideoData videoData) {
        if (videoData == null) {
            return;
        }
        // At most two frames wait; a third is dropped instead of blocking the caller, so under
        // load newer frames are the ones lost.
        synchronized (object) {
            // 容量大了就不加了
            if (dataList.size() >= 2) {
                GenseeLog.d("videocapture sendData listSize = " + dataList.size());
                return;
            }
            dataList.add(videoData);
            // Wakes the sender thread if it is waiting in sendData.
            object.notify();
        }

    }

    /**
     * Guards dataList and recoverDataList and serves as the wait/notify monitor between addData
     * and sendData.
     */
    private Object object = new Object();

    private VideoData sendData() {
        VideoData needSendData;
        synchronized (object) {
            // Returns a queued frame at once; otherwise waits for one notify or an interrupt and
            // returns null, so run takes the new frame on its next pass. The interrupt from
            // releaseSendThread lands here and is only printed.
            if (dataList.size() > 0) {
                needSendData = dataList.remove(0);
                return needSendData;
            }
            try {
                object.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    protected void startSendThread() {
        // Both lists are emptied first, discarding frames and arrays from an earlier session. A
        // thread already running is kept, so a repeat call only clears the queues and resets the
        // flag.
        dataList.clear();
        recoverDataList.clear();
        bSendFlag = true;
        if (null == sendThread) {
            sendThread = new Thread(this, TAG);
            sendThread.start();
        }
    }

    protected void releaseSendThread() {
        if (null != sendThread) {
            // The flag is cleared before the interrupt so that when the wait breaks run sees false
            // and exits; join then blocks the caller until the thread ends. Without the interrupt
            // a thread waiting on an empty queue would not wake.
            bSendFlag = false;
            try {
                sendThread.interrupt();
                sendThread.join();
            } catch (InterruptedException e) {
            }
            sendThread = null;
        }
    }

    public class VideoData {
        private byte[] data;
        private int width;
        private int height;

        public VideoData(byte[] data, int width, int height) {
            this.data = data;
            this.width = width;
            this.height = height;
        }

        public byte[] getData() {
            return data;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        @Override
        public String toString() {
            return "VideoData [data=" + Arrays.toString(data) + ", width="
                    + width + ", height=" + height + "]";
        }

        /**
         * run skips frames with null or empty data or a non-positive size, and their arrays are
         * not returned to recoverDataList.
         */
        public boolean isValidData() {
            return data != null && data.length > 0 && width > 0
                    && height > 0;
        }

    }

    /**
     * Supplied by the view hosting the preview: getContext feeds setVideoCore and
     * getConfigureMatrix, and isHolderCreated backs this class's isHolderCreated.
     */
    public interface OnCaptureCallBack {

        Context getContext();

        SurfaceTexture getSurfaceTexTure();

        boolean onSetPreviewHolder(Camera camera) throws IOException;

        boolean isHolderCreated();
    }

    /**
     * 设置帧率范围
     * 从支持的范围中选出最小值和最大值
     * @param parameters
     * @param min        设置的最小值
     * @param max        设置的最大值
     */
    public void setCameraPreviewFpsRange(Camera.Parameters parameters, int min, int max) {
        // Rates are in thousandths of a frame per second, as the camera API reports them. The
        // first range seeds both bounds; the minimum is then raised to the first later lower bound
        // of at least 15000, and the maximum lowered to any smaller upper bound while it is 15000
        // or more.
        List<int[]> fpsRanList = parameters.getSupportedPreviewFpsRange();
        int selectMin = 0, selectMax = 0;
        for (int r[] : fpsRanList) {
            Log.e("MediaCamera", "camera preview fps is min " + String.valueOf(r[0]) + "  max  " + String.valueOf(r[1]));
            // range
            if (selectMin == 0) {
                selectMin = r[0];
            }
            if (selectMax == 0) {
                selectMax = r[1];
            }
            // E.g. ranges {7000,30000} then {15000,15000}: the first gives 7000 and 30000, the
            // second raises the minimum to 15000 and lowers the maximum to 15000.
            if (selectMin < 15000 && r[0] >= 15000) {
                selectMin = r[0];
            }
            if (selectMax >= 15000 && r[1] < selectMax) {
                selectMax = r[1];
            }
        }

        Log.e("MediaCamera", "choose camera preview fps is min " + String.valueOf(selectMin) + "  max  " + String.valueOf(selectMax)
                + " input min:" + min + "input max:" + max);
        // The parameters change only when exactly one range is supported; with more, nothing is
        // set. E.g. single range {7000,30000} with inputs 15000 and 30000 applies 7000 to 30000,
        // while inputs 10000 and 20000 apply 10000 to 20000.
        if (fpsRanList.size() == 1) {// 仅有一个范围
            // True unless the chosen range extends past both inputs. When true, the single
            // supported range is applied as reported.
            if (selectMin >= min || selectMax <= max) {
                GenseeLog.i(TAG, "setCameraPreviewFpsRange min = " + selectMin + " max = " + selectMax);
                parameters.setPreviewFpsRange(selectMin, selectMax);
            } else {
                parameters.setPreviewFpsRange(min, max);
            }
        }
    }

    /**
     * release
     */
    @Override
    public void release() {
        // Drops the core and callback references; it does not stop the send thread or release the
        // encoder.
        setVideoCoreInterface(null);
        dataCallback = null;
    }

    /**
     * 设置videocore
     *
     * @param videoCore 设置分享入口
     */
    @Override
    public void setVideoCore(IVideoCoreInterface videoCore) {
        iVideoCoreInterface = videoCore;
        if (iVideoCoreInterface != null) {
            // captureCallBack must be set before a non-null core is passed, since its context is
            // read here without a check.
            iVideoCoreInterface.setVideoSize(captureCallBack.getContext(),
                    mWidth, mHeight);
        }
    }

    /**
     * 设置比特率
     *
     * @param bitrate 比特率
     */
    @Override
    public void setBitRate(int bitrate) {
        GenseeLog.d(TAG, "setBitRate bitRate = " + bitrate + " encoder = " + mVideoHardEncoded);
        // Stored for an encoder created later and forwarded to a live one, so the value holds
        // either way.
        this.mBitRate = bitrate;
        if (mVideoHardEncoded != null) {
            mVideoHardEncoded.setBitRate(bitrate);
        }
    }

    /**
     * 设置帧率
     *
     * @param fps 帧率
     */
    @Override
    public void setFps(int fps) {
        GenseeLog.d(TAG, "setFps fps = " + fps + " encoder = " + mVideoHardEncoded) ;
        this.mFps = fps;
        if (mVideoHardEncoded != null) {
            mVideoHardEncoded.setFps(fps);
        }
    }

    /**
     * 获取数据回调
     *
     * @param onVideoHardEncodeDataCallback 硬编码数据回调
     */
    @Override
    public void setHardEncodeDataCallback(OnVideoHardEncodeDataCallback onVideoHardEncodeDataCallback) {
        // Kept for encoders built later by initHardEncoder and pushed to a live one immediately.
        dataCallback = onVideoHardEncodeDataCallback;
        if (mVideoHardEncoded != null) {
            mVideoHardEncoded.setHardEncodeDataCallback(onVideoHardEncodeDataCallback);
        }
    }

    /**
     * 是否使用Camera2
     */
    public static boolean isUseCamera2() {
        return false;
    }

    public boolean releaseCamera() {
        return false;
    }

    /**
     * 计算rotate
     */
    protected void caculateRotate() {
    }

    /**
     * 设置预览旋转
     */
    protected void rePreView() {
    }

    @Override
    public void setOnCameraPermissionListener(OnCameraPermissionListener listener) {
        onCameraPermissionListener = listener;
    }

    @Override
    public void setOnCameraInfoListener(OnCameraInfoListener onCameraInfo) {
        this.onCameraInfoListener = onCameraInfo;
        if (onCameraInfo != null) {
            // A new listener gets the current size at once if one is known, unswapped whatever the
            // orientation, unlike notifyPreviewSize.
            if (mWidth > 0 && mHeight > 0) {
                onCameraInfo.onPreviewSize(mWidth, mHeight);
            }
        }

    }

    @Override
    public void setOrientation(int ortation) {
        GenseeLog.d(TAG, "setOrientation ortation = " + ortation);
        // Any value other than these six is ignored, leaving the previous orientation in place.
        if (ortation == 1 |
                ortation == 2 |
                ortation == 10 |
                ortation == 12 |
                ortation == 11 |
                ortation == 13) {
            orientation = ortation;
        }
    }

    @Override
    public boolean isHolderCreated() {
        return captureCallBack != null && captureCallBack.isHolderCreated();
    }

    protected void notifyPreviewSize() {
        if (onCameraInfoListener != null) {
            // Orientation 2 reports width then height; every other accepted value swaps them, e.g.
            // 640x480 is reported as 480x640.
            if (orientation == 2) {
                onCameraInfoListener.onPreviewSize(mWidth, mHeight);
            } else {
                onCameraInfoListener.onPreviewSize(mHeight, mWidth);
            }
        }
    }

    public Matrix getConfigureMatrix(int mViewWidth, int mViewHeight) {
        GenseeLog.d(TAG, "LocalTextureVideoView getConfigureMatrix 1");
        // Returns null without a context; the context is cast to Activity to read the display
        // rotation.
        if (captureCallBack == null || captureCallBack.getContext() == null) {
            return null;
        }

        GenseeLog.d(TAG, "LocalTextureVideoView getConfigureMatrix 2");
        //注意旋转的计算
        int rotation = ((Activity) captureCallBack.getContext()).getWindowManager().getDefaultDisplay()
                .getRotation();
        Matrix matrix = new Matrix();
        RectF viewRectF = new RectF(0, 0, mViewWidth, mViewHeight);
        RectF texTure = new RectF(0, 0, mHeight, mWidth);
        float centerX = viewRectF.centerX();
        float centerY = viewRectF.centerY();
        GenseeLog.d(TAG, "LocalTextureVideoView getConfigureMatrix mViewWidth = " + mViewWidth
                + " mViewHeight = " + mViewHeight + " rotation = " + rotation);
        // Only 90 or 270 degree display rotation changes the matrix; otherwise identity is
        // returned. The texture rect, height as width, is centred on the view, mapped with FILL,
        // scaled by the larger ratio to cover the view, then rotated by 90*(rotation-2). E.g. a
        // 1920x1080 view with 640x480 preview scales by max(1080/480, 1920/640) = 3.
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            texTure.offset(centerX - texTure.centerX(), centerY - texTure.centerY());
            matrix.setRectToRect(viewRectF, texTure, Matrix.ScaleToFit.FILL);
            float scale = Math.max((float) mViewHeight / mHeight, (float) mViewWidth / mWidth);
            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        }
        return matrix;
    }

}
