/*
 * Captures camera frames through the camera2 API and feeds them into the VideoCapture pipeline
 * through addData as planar YUV byte arrays. The public open, release and switch calls only post
 * messages to a dedicated view HandlerThread, which runs _doCameraOpen, _releaseCamera and
 * _doSwitchCamera one at a time. Device, session and image callbacks run on a separate background
 * HandlerThread. Opening picks an output size and builds an ImageReader; onOpened then creates a
 * session over the texture and reader surfaces, and onConfigured starts the repeating preview
 * request and the send thread. The device, session, builder and reader are shared by both threads
 * under cameraLock, while two semaphores pace each open against the callbacks of the previous
 * device.
 */
package com.gensee.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import com.gensee.utils.GenseeLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * 视频Api21以上采集
 */
@TargetApi(21)
public class VideoCamera2Capture extends VideoCapture {
    private final  static String TAG = "VideoCamera2Capture";
    /**
     * Message what codes handled by mViewHandler; the second and third are derived by adding one,
     * so the three codes stay distinct.
     */
    private final static int CAMERA2_DO_SWITCH_CAMERA = 10000000;
    private final static int CAMERA2_RELEASE_CAMERA = CAMERA2_DO_SWITCH_CAMERA + 1;
    private final static int CAMERA2_OPEN_CAMERA = CAMERA2_RELEASE_CAMERA + 1;
    private CameraManager cameraManager;
    private CameraCaptureSession mCaptureSession;
    private CaptureRequest.Builder mPreviewBuilder;
    private CameraDevice mCameraDevice;
    private ImageReader mImageReader;
    protected CameraCharacteristics characteristics;
    private HandlerThread mViewThread;
    protected Handler mViewHandler;
    private HandlerThread mBackgroundThread;
    private Handler mBackgroundHandler;
    /**
     * Taken by _doCameraOpen before openCamera and given back in onOpened or a failure callback.
     * _releaseCamera also takes it, so it waits until a pending open has reported before it closes
     * anything.
     */
    private Semaphore mCameraOpenLock = new Semaphore(1);
    /**
     * Taken by _doCameraOpen and given back by onClosed, onDisconnected, onError or an open that
     * throws, so the next open on the view thread blocks until the previous device has reported
     * its end.
     */
    private Semaphore mCameraCloseLock = new Semaphore(1);
    private SurfaceTexture mSurfaceTexture;
    /**
     * Placeholder region that focusOnTouch falls back to when no camera has been opened yet;
     * _doCameraOpen replaces it with the sensor's active array.
     */
    private Rect mActiveArraySize = new Rect(0,0,1,1);
    /**
     * Set just before openCamera and cleared by every device callback or by a thrown open, so a
     * second _doCameraOpen in that window returns at once instead of opening the device twice.
     */
    private boolean isCameraOpening = false;
    /**
     * Device callbacks, delivered on mBackgroundHandler because openCamera is given that handler.
     */
    private CameraDevice.StateCallback deviceStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            GenseeLog.d(TAG,"onOpened camera = " + camera);
            // The open permit is returned before cameraLock is taken. _releaseCamera holds
            // cameraLock while it waits for this permit, so taking the lock first would leave both
            // threads waiting on each other.
            mCameraOpenLock.release();
            synchronized (cameraLock){
                mCameraDevice = camera;
                // A null reader means _releaseCamera ran while the open was pending, so the late
                // device is closed at once and no session is made.
                if (mImageReader == null){
                    GenseeLog.d(TAG,"onOpened mImageReader have release");
                    mCameraDevice.close();
                    mCameraDevice = null;
                    return;
                }
                try{
                    // Each surface is both a target of the request and an entry in the session's
                    // output list, so every preview frame reaches the on-screen texture and the
                    // ImageReader.
                    mPreviewBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                    List<Surface> list = new ArrayList<>();
                    if (mSurfaceTexture != null ){
                        Surface surface = new Surface(mSurfaceTexture);
                        mPreviewBuilder.addTarget(surface);
                        list.add(surface);
                    } else{
                        GenseeLog.w(TAG,"mSurfaceTexture is null");
                    }


                    if (mImageReader != null) {
                        mPreviewBuilder.addTarget(mImageReader.getSurface());
                        list.add(mImageReader.getSurface());
                    } else {
                        GenseeLog.e(TAG,"mImageReader is null");
                    }
                    // Session setup finishes asynchronously in sessionStateCallback.onConfigured,
                    // also on the background thread.
                    mCameraDevice.createCaptureSession(list,sessionStateCallback,mBackgroundHandler);
                } catch (CameraAccessException exception){
                    GenseeLog.e(TAG,"createCaptureRequest previewBuilder CameraAccessException");
                }
            }
            // The listener is told only that the device opened; whether preview actually starts is
            // decided later in onConfigured.
            if (onCameraInfoListener != null) {
                onCameraInfoListener.onCameraOpen(true);
            }
            isCameraOpening = false;
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // Frees both permits so a waiting open or release can go on, then closes the device
            // and clears the reference so _doCameraOpen may open again.
            mCameraOpenLock.release();
            mCameraCloseLock.release();
            GenseeLog.d(TAG,"onDisconnected camera = " + camera);
            camera.close();
            mCameraDevice = null;
            isCameraOpening = false;
        }

        @Override
        public void onClosed(CameraDevice camera) {
            super.onClosed(camera);
            // Reached after mCameraDevice.close() in _releaseCamera; freeing the close permit here
            // is what lets the next _doCameraOpen, for example during a camera switch, get past
            // its acquire.
            mCameraOpenLock.release();
            mCameraCloseLock.release();
            GenseeLog.d(TAG,"onClosed camera = " + camera);
            isCameraOpening = false;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            // Same clean-up as onDisconnected, plus a failed-open report to the listener.
            mCameraOpenLock.release();
            mCameraCloseLock.release();
            GenseeLog.w(TAG,"onError camera = " + camera + " error = " + error);
            camera.close();
            mCameraDevice = null;
            isCameraOpening = false;
            if (onCameraInfoListener != null){
                onCameraInfoListener.onCameraOpen(false);
            }
        }
    };


    private CameraCaptureSession.StateCallback sessionStateCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            synchronized (cameraLock){
                // A null device means the camera was released while the session was being
                // configured, so the session is neither stored nor started.
                if (mCameraDevice != null){
                    GenseeLog.d(TAG,"onConfigured session = " + session.toString());
                    mCaptureSession = session;
                    // Subclass hook, run under cameraLock before the frame-rate range is chosen
                    // and the repeating request starts.
                    toStartPreview();
                    try {
                        // The range is set on the builder before build(), so it applies to this
                        // repeating request and to every later request built from the same
                        // builder.
                        Range<Integer>[] ranges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
                        Range<Integer> range = getSuitableFps(ranges);
                        if (range != null){
                            mPreviewBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, range);
                        } else{
                            GenseeLog.e(TAG," Get SuiteFps Error!");
                        }

                        mCaptureSession.setRepeatingRequest(mPreviewBuilder.build(), sessionCaptureCallback, mBackgroundHandler);
                        mPreviewRunning = true;
                        // Rotation is recalculated here because characteristics now describe the
                        // camera that has just started; the send thread starts only once preview
                        // is running.
                        caculateRotate();
                        startSendThread();
                    } catch (CameraAccessException e) {
                        GenseeLog.e(TAG, "setRepeatingRequest cameraAccessException");
                        mPreviewRunning = false;
                        // _releaseCamera takes cameraLock again; Java monitors are reentrant, so
                        // this nested call on the same thread does not block on it.
                        _releaseCamera();
                    }
                }
            }
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            GenseeLog.w(TAG,"onConfigureFailed session = " + session.toString());
        }
    };

    /**
     * Attached to the preview repeating request; both overrides only defer to the base callback.
     */
    private CameraCaptureSession.CaptureCallback sessionCaptureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
            super.onCaptureStarted(session, request, timestamp, frameNumber);
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
        }
    };

    private long nStartTime = Calendar.getInstance().getTimeInMillis();
    private int frameCount = 0;
    /**
     * Runs on the background thread for each frame the reader holds. The reader was made with room
     * for two images, so each acquired image must be closed to keep frames flowing.
     */
    private ImageReader.OnImageAvailableListener onImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image = null;
            int imiageFormaat = -1;
            Image.Plane[] planes = null;
            try{
                synchronized (cameraLock){
                    // Frames from a reader that _releaseCamera has closed or replaced are dropped.
                    // The check and the acquire share cameraLock, so the reader cannot be closed
                    // between them.
                    if (mImageReader == null || reader != mImageReader){
                        return;
                    }
                    image = reader.acquireNextImage();
                    imiageFormaat = image.getFormat();
                    planes = image.getPlanes();
                }
            } catch (Exception e){
                GenseeLog.w(TAG,"onImageAvailable acquireNextImage exception = " + e.getMessage());
            }

            // The copy below runs outside cameraLock so the per-pixel work does not hold up open,
            // release or focus calls; the finally closes the image even on an early return.
            if (image != null){
                try{
                    // Only YUV_420_888 is handled, matching the reader's format; any other image
                    // is closed without being forwarded.
                    if (imiageFormaat == ImageFormat.YUV_420_888){
                        // y分量实际宽的比宽多余了type width 是视屏的宽度，Stride是一行数据的长度
                        if (planes == null || planes.length != 3){
                            GenseeLog.e(TAG,"imagereader format = " + imiageFormaat + " data process exception");
                            return;
                        }

                        try{
                            ByteBuffer yBuffer = planes[0].getBuffer();
                            ByteBuffer uBuffer = planes[1].getBuffer();
                            ByteBuffer vBuffer = planes[2].getBuffer();


                            // Copies the Y plane row by row, skipping any row padding (row
                            // stride wider than the frame width), so the Y size is width*height.
                            int imgWidth = image.getWidth();
                            int imgHeight = image.getHeight();
                            int yRowStride = planes[0].getRowStride();
                            byte[] y = new byte[imgWidth * imgHeight];
                            for (int row = 0 ; row < imgHeight ; ++row){
                                yBuffer.position(row * yRowStride);
                                yBuffer.get(y, row * imgWidth, imgWidth);
                            }

                            // Chroma size is taken as a quarter of the Y size, assuming 4:2:0
                            // subsampling; U and V are then read with their row and pixel stride
                            // to drop row padding and interleaved bytes.
                            int chromaWidth = imgWidth / 2;
                            byte[] u = new byte[y.length / 4 ];
                            byte[] uValue = new byte[uBuffer.remaining()];
                            uBuffer.get(uValue);
                            // 按 pixelStride 取出 u 分量
                            int pixelStride = planes[1].getPixelStride();
                            int rowStride = planes[1].getRowStride();
                            for (int index = 0 ; index < u.length ; ++index){
                                // Example with width 640: chromaWidth is 320, and with rowStride
                                // 640 and pixelStride 2, index 321 is row 1, column 1, read from
                                // 1*640 + 1*2 = 642.
                                u[index] = uValue[(index / chromaWidth) * rowStride + (index % chromaWidth) * pixelStride];
                            }
                            byte[] v = new byte[u.length];
                            byte[] vValue = new byte[vBuffer.remaining()];
                            vBuffer.get(vValue);
                            pixelStride = planes[2].getPixelStride();
                            rowStride = planes[2].getRowStride();
                            for (int index = 0 ; index < v.length ; ++index){
                                v[index] = vValue[(index / chromaWidth) * rowStride + (index % chromaWidth) * pixelStride];
                            }
                            int ySize = y.length;
                            int uSize = u.length;
                            int vSize = v.length;
                            // The output is planar, with Y first, then V, then U (the YV12 plane
                            // order); for 640x480 that is 307200 + 76800 + 76800 = 460800 bytes.
                            byte[] originYUVBytes = new byte[y.length + u.length + v.length];
                            System.arraycopy(y,0,originYUVBytes,0,ySize);
                            System.arraycopy(v,0,originYUVBytes,ySize,vSize);
                            System.arraycopy(u,0,originYUVBytes,ySize+vSize,uSize);
                            synchronized (cameraLock){
                                // Checked again because the reader may have been released while
                                // the copy ran without the lock.
                                if (mImageReader == null || reader != mImageReader){
                                    return;
                                }
                                // mWidth and mHeight were set to the size the reader was made
                                // with, so they describe this buffer.
                                processVideoData(originYUVBytes,mWidth,mHeight);
                            }
                        } catch (Exception e){
                            GenseeLog.e(TAG,"onImageAvailable imiageFormaat = " + imiageFormaat + " data process exception");
                        }
                    }
                }finally {
                    image.close();
                }
            }
        }
    };

    /**
     * Target frame rate that getSuitableFps looks for inside the camera's advertised AE ranges.
     */
    private int nBaseFrate = 15;

    /**
     * Both handler threads start here and live until release(), so open, release and switch
     * requests can be queued as soon as the object exists.
     */
    public VideoCamera2Capture() {
        super();
        startViewThread();
        startBackgroundThread();
    }

    private void startViewThread(){
        if (mViewThread == null){
            mViewThread = new HandlerThread("Camera2ViewThread");
            mViewThread.start();
            // Every open, release and switch runs on this one looper, so they never overlap each
            // other; open messages carry the camera index as a boxed Integer in obj.
            mViewHandler = new Handler(mViewThread.getLooper()){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what){
                        case CAMERA2_DO_SWITCH_CAMERA:
                            _doSwitchCamera();
                            break;
                        case CAMERA2_RELEASE_CAMERA:
                            _releaseCamera();
                            break;
                        case CAMERA2_OPEN_CAMERA:
                            if (msg.obj != null && msg.obj instanceof  Integer){
                                _doCameraOpen((int) msg.obj);
                            }
                            break;
                    }
                }
            };
        }
    }

    private void stopViewThread(){
        if (mViewThread != null){
            // quitSafely lets already-due messages run, then join waits for the thread to end; the
            // handler and thread are cleared only if the join was not interrupted.
            mViewThread.quitSafely();
            try{
                mViewThread.join();
                mViewHandler =null;
                mViewThread = null;
            } catch (InterruptedException e){
                e.printStackTrace();
            }
        }
    }

    private void startBackgroundThread(){
        if (mBackgroundThread == null){
            mBackgroundThread = new HandlerThread("CameraBackground");
            mBackgroundThread.start();
            mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
        }
    }

    private void stopBackgroundThread(){
        if (mBackgroundThread != null){
            // Camera and image callbacks that are already due still run before the looper ends,
            // and join waits for them.
            mBackgroundThread.quitSafely();
            try{
                mBackgroundThread.join();
                mBackgroundThread = null;
                mBackgroundHandler = null;
            } catch (InterruptedException e){
                e.printStackTrace();
            }
        }
    }

    private void _doSwitchCamera() {
        // mBeginPreviewRunning comes from the base class; a switch is refused until capture has
        // been started.
        if (!mBeginPreviewRunning){
            GenseeLog.w(TAG,"this divice didn't open camera");
            return;
        }

        if (!checkCameraPermission()){
            GenseeLog.w(TAG,"_doSwitchCamera checkCameraPermission fail");
            return;
        }

        int nSize = 0;
        try {
            nSize = cameraManager.getCameraIdList().length;
        } catch (CameraAccessException e) {
            GenseeLog.e(TAG,"do camera switch ids length failure");
        }

        // Fewer than two ids, including zero after a failed id query, leaves nothing to switch to.
        if (nSize < 2){
            GenseeLog.w(TAG,"this divice can't switch camera");
            return;
        }
        _releaseCamera();
        // Indexes cycle through the id list; with two cameras, index 1 becomes (1 + 1) % 2 = 0.
        // The new index is saved only after the open has been started.
        cameraIndex = (cameraIndex + 1) % nSize;
        _doCameraOpen(cameraIndex);
        if (iVideoCoreInterface != null){
            iVideoCoreInterface.saveCameraId(cameraIndex);
        }
    }

    private void _releaseCamera() {
        try{
            synchronized (cameraLock){
                // Waits for any pending open to report back through onOpened or a failure
                // callback, so a device that is still being opened is not missed by the close
                // below.
                mCameraOpenLock.acquire();
                // The send thread is stopped first, so it no longer consumes frames when the
                // session and reader go away.
                releaseSendThread();
                if (mCaptureSession != null ){
                    mCaptureSession.close();
                }
                if (mCameraDevice != null ){
                    GenseeLog.d(TAG,"videocapture releaseCamera camera not null");
                    mCameraDevice.close();
                } else{
                    GenseeLog.d(TAG,"videocapture releaseCamera camera null");
                }
                if (mImageReader != null){
                    mImageReader.close();
                }
                // A null reader is the signal that onOpened and onImageAvailable check in order to
                // drop a late device or frame.
                mCaptureSession = null;
                mCameraDevice = null;
                mImageReader = null;

            }
        } catch (InterruptedException e) {
        } finally {
            mCameraOpenLock.release();
        }
    }

    @SuppressLint("MissingPermission")
    private void _doCameraOpen(int cameraIndex){
        // 已经打开过摄像头不必再次打开
        if (isCameraOpening || mCameraDevice != null){
            GenseeLog.d(TAG,"_doCameraOpen cameradevice have opened");
            return;
        } else {
            if (captureCallBack == null){
                return;
            }
            caculateRotate();
            // The texture is read again on each open, so a new view texture is picked up when the
            // camera is reopened or switched.
            mSurfaceTexture = captureCallBack.getSurfaceTexTure();
            if (!checkCameraPermission()){
                return;
            }
            try{
                GenseeLog.d(TAG,"_doCameraOpen begin open");
                // Both permits are held from here until a device callback returns them; if the
                // previous device has not yet reported onClosed, this call waits on the view
                // thread.
                mCameraOpenLock.acquire();
                GenseeLog.d(TAG,"_doCameraOpen get Semaphore cameraopenlock success");
                mCameraCloseLock.acquire();
                GenseeLog.d(TAG,"_doCameraOpen get Semaphore cameracloselock success");
                cameraManager = (CameraManager) captureCallBack.getContext().getSystemService(Context.CAMERA_SERVICE);
                // The camera id is the decimal string of the index, so index 1 opens the id "1".
                characteristics = cameraManager.getCameraCharacteristics(cameraIndex + "");
                int support = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                // Levels below FULL are only logged; the open continues either way.
                if (support != CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL && support != CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_3){
                    GenseeLog.w(TAG,"camera2 feature not support hardwarelevel = " + support);
                }
                mActiveArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

                // 预览大小设置
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                // mWidth and mHeight go in as the wanted size and come back as a size the camera
                // can output, so notifyPreviewSize reports the real stream size.
                Size videoSize = getOptimalPreviewSize(Arrays.asList(map.getOutputSizes(SurfaceTexture.class)),mWidth,mHeight);
                mWidth = videoSize.getWidth();
                mHeight = videoSize.getHeight();
                // The reader is made at the chosen stream size, so frames match mWidth/mHeight.
                mImageReader = ImageReader.newInstance(mWidth,mHeight, ImageFormat.YUV_420_888,2);
                mImageReader.setOnImageAvailableListener(onImageAvailableListener,mBackgroundHandler);
                if (mSurfaceTexture != null){
                    // Sizing the texture buffer to the same output size keeps the preview stream
                    // and the reader at one resolution.
                    mSurfaceTexture.setDefaultBufferSize(videoSize.getWidth(),videoSize.getHeight());
                }
                notifyPreviewSize();
                GenseeLog.d(TAG,"Get Suite Preview fbv width = " + videoSize.getWidth() + " height = " + videoSize.getHeight());
                GenseeLog.d(TAG,"openCamera cameraIndex = " + cameraIndex);
                // Raised before openCamera is called, so the flag is already set if another open
                // message arrives before the device callback.
                isCameraOpening = true;
                cameraManager.openCamera(cameraIndex+"", deviceStateCallback,mBackgroundHandler);
            } catch (Exception e){
                // Any failure here, including a missing characteristic or no preview size found,
                // returns both permits so later opens and releases do not wait forever.
                isCameraOpening = false;
                mCameraOpenLock.release();
                mCameraCloseLock.release();
                e.printStackTrace();
                GenseeLog.e(TAG,"doCameraOpen exception message = " + e.getMessage());
            }
        }
    }

    /**
     * Protected so a subclass can intercept frames; by default each frame goes straight to addData
     * with the current stream size.
     */
    protected void processVideoData(byte[] data,int width,int height){
        addData(data,width,height);
    }
    @Override
    public void setOrientation(int ortation) {
        GenseeLog.d(TAG,"setOrientation ortation = " + ortation);
        int preOrentation = orientation;
        super.setOrientation(ortation);
        // Rotation is redone only when the orientation actually changed and a device is streaming;
        // otherwise it is computed at the next open or session start.
        if (preOrentation != orientation && mPreviewRunning && mCameraDevice != null){
            caculateRotate();
            notifyPreviewSize();
        }
    }



    @Override
    public void doCameraSwitch() {
        if (mViewHandler != null){
            // Pending switch requests are dropped first, so several quick calls collapse into one
            // switch.
            mViewHandler.removeMessages(CAMERA2_DO_SWITCH_CAMERA);
            mViewHandler.sendEmptyMessage(CAMERA2_DO_SWITCH_CAMERA);
        }
    }

    @Override
    protected boolean doCameraOpen() {
        if (mViewHandler != null){
            Message message = mViewHandler.obtainMessage();
            message.what = CAMERA2_OPEN_CAMERA;
            message.obj = cameraIndex;
            mViewHandler.sendMessage(message);
        }
        // Opening is asynchronous on the view thread, so this always returns false; the outcome
        // arrives through onCameraInfoListener.onCameraOpen.
        return false;
    }

    @Override
    public boolean releaseCamera() {
        if (mViewHandler != null){
            // Returns true as soon as the release is queued; the close itself happens later on the
            // view thread.
            mViewHandler.sendEmptyMessage(CAMERA2_RELEASE_CAMERA);
        }
        return true;
    }

    /**
     * Among ranges that contain nBaseFrate it keeps the one with the smallest upper bound,
     * breaking ties by the lower bound closest to nBaseFrate. Example with 15 and [7,30], [15,30],
     * [15,15], [30,30]: [7,30] is taken first, [15,30] replaces it because |15-15| < |7-15|,
     * [15,15] then wins for its lower upper bound, and [30,30] is skipped.
     */
    private Range<Integer> getSuitableFps(Range<Integer>[] ranges){
        int fpsMin = 0;
        int fpsMax = 0;
        if (ranges != null && ranges.length > 0){
            for (int index = 0 ; index < ranges.length ; ++index){
                Range<Integer> range = ranges[index];
                if (nBaseFrate >= range.getLower() && nBaseFrate <= range.getUpper()){
                    if (fpsMin > 0 && fpsMax > 0){
                        if (range.getUpper() > fpsMax){
                            continue;
                        }
                        if (range.getUpper() == fpsMax){
                            if (Math.abs(range.getLower()- nBaseFrate) >= Math.abs(fpsMin - nBaseFrate)){
                                continue;
                            }
                        }
                    }
                    fpsMin = range.getLower();
                    fpsMax = range.getUpper();
                }
            }
        }

        if (fpsMin > 0 && fpsMax > 0){
            GenseeLog.i(TAG,"camera fps fpsMin = " + fpsMin + " fpsMax = " + fpsMax);
            return new Range<>(fpsMin,fpsMax);
        }

        GenseeLog.w(TAG,"camera suitable fps not found");
        // When no range contains nBaseFrate, the first advertised range is used; null comes back
        // only for a null or empty array, and onConfigured then leaves the builder's range
        // unchanged.
        if (ranges != null && ranges.length > 0){
            return ranges[0];
        }
        return null;
    }

    /**
     * The first pass keeps sizes at least as large as the request whose aspect ratio is within
     * 0.05 of it, choosing the height nearest the request. The second pass runs only if none
     * passed and takes the nearest height regardless of ratio or size. For 640x480 (ratio 1.333),
     * 1920x1080 is skipped for its ratio, 800x600 is 120 off in height and 640x480 is 0 off, so
     * 640x480 wins. A null or empty list gives null.
     */
    public static Size getOptimalPreviewSize(List<Size> list, int width, int height){
        if (list == null){
            return null;
        }
        Size optimalPreviewSize = null;
        double aspectRatio = width * 1.0 / height;
        double diffRatio = Double.MAX_VALUE;
        double diffHeight = Double.MAX_VALUE;

        // 当前需求参数
        final double ASPECT_TOLERANCE = 0.05;
        for (Size size : list){
            if (size.getWidth() < width || size.getHeight() < height){
                continue;
            }
            double ratio = size.getWidth() * 1.0 / size.getHeight();
            if (Math.abs(ratio - aspectRatio) > ASPECT_TOLERANCE){
                continue;
            }
            if (Math.abs(size.getHeight() - height) < diffHeight){
                optimalPreviewSize = size;
                diffHeight = Math.abs(size.getHeight() - height);
            }
        }

        if (optimalPreviewSize == null){
            for (Size size : list){
                if (Math.abs(size.getHeight() - height) < diffRatio){
                    optimalPreviewSize = size;
                    diffRatio = Math.abs(size.getHeight() - height);
                }
            }
        }
        return optimalPreviewSize;
    }

    /**
     * Empty hook for subclasses, called in onConfigured under cameraLock after the session has
     * been stored.
     */
    protected void toStartPreview(){

    }

    @Override
    protected void caculateRotate() {
        // Needs characteristics, so it does nothing before the first open. With an Activity
        // context the sensor-to-display angle is used; otherwise 90 is used, or 0 when orientation
        // is 2.
        if (characteristics == null){
            return;
        }
        Context context = captureCallBack.getContext();
        int degrees = 0;
        if (context instanceof Activity){
            degrees = getCameraDisplayOrientation((Activity) context,characteristics);
        } else {
            degrees = 90;
            if (2 == orientation){
                degrees = 0;
            }
        }
        int len = characteristics.get(CameraCharacteristics.LENS_FACING);
        // For a back lens, cases 1, 10, 11 and 13 add 180 degrees: a display angle of 90 gives (90
        // + 180) % 360 = 270, and case 10 then stores 271. Codes outside this switch leave
        // videoParam.rotate as it was.
        switch (orientation) {
            case 1:
                videoParam.rotate = len == CameraCharacteristics.LENS_FACING_FRONT ? degrees : ((degrees + 180) % 360);
                break;
            case 2:
                videoParam.rotate = degrees;
                break;
            case 10:
                videoParam.rotate = (len == CameraCharacteristics.LENS_FACING_FRONT ? degrees : ((degrees + 180) % 360)) + 1;
                break;
            case 11:
            case 13:
                videoParam.rotate = (len == CameraCharacteristics.LENS_FACING_FRONT ? degrees : ((degrees + 180) % 360)) + 2;
                break;
            case 12:
                videoParam.rotate = (degrees + 1);
                break;
        }

        GenseeLog.d(TAG,"caculateRotate rotation = " + degrees + videoParam.toString() + "face = " + len);
    }


    /**
     * Combines the display rotation with the sensor mounting angle. Back lens: sensor 90 and
     * display 90 give (90 - 90 + 360) % 360 = 0. Front lens: sensor 270 and display 0 give 270,
     * which is mirrored to (360 - 270) % 360 = 90.
     */
    public static int getCameraDisplayOrientation(
            Activity activity, CameraCharacteristics characteristics){
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }

        int result;
        if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
            result = (characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) + degrees)  % 360;
            result = (360 - result) % 360;
        } else {
            result = (characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)  - degrees + 360) % 360;
        }
        return result;
    }

    @Override
    public void release() {
        // Base clean-up runs before the threads stop; after stopViewThread mViewHandler is null,
        // so later open, release and switch calls do nothing.
        super.release();
        stopBackgroundThread();
        stopViewThread();
    }

    @Override
    public void switchFlashOnOrOff(boolean bOpen) {
        synchronized (cameraLock){
            // Needs an open session. The torch mode is written into the shared builder, so later
            // requests built from it keep the flash state.
            if (mPreviewBuilder == null || mCaptureSession == null){
                GenseeLog.w(TAG,"switchFlashOnOrOff return");
                return;
            }
            if (bOpen){
                mPreviewBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            } else{
                mPreviewBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            }
            try {
                // This replaces the preview's repeating request, which from then on has no capture
                // callback.
                mCaptureSession.setRepeatingRequest(mPreviewBuilder.build(),null,mBackgroundHandler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public boolean isSupportFlashOnOrOff() {
        if (characteristics != null){
            // Reads the characteristics of the last opened camera; the boxed result is unboxed on
            // return.
            return characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        }
        return false;
    }

    @Override
    public void focusOnTouch(double x, double y, int left, int top, int width, int height) {
        // Maps a tap in view coordinates to the sensor's crop region in two steps, view to frame
        // and then frame to sensor; left and top are not used. Example: a 640x480 frame shown at
        // 90 degrees in a 1080x1920 view gives realWidth 480 and realHeight 640.
        int realWidth = mWidth;
        int realHeight = mHeight;
        int degrees = 2 == orientation ? 0 : 90;
        if (captureCallBack != null && captureCallBack.getContext() != null){
            Context context = captureCallBack.getContext();
            if (context instanceof Activity && characteristics != null){
                degrees = getCameraDisplayOrientation((Activity) context,characteristics);
            } else {
                degrees = 2 == orientation ? 0 : 90;
            }
        }

        if (90 == degrees || 270 == degrees){
            realWidth = mHeight;
            realHeight = mWidth;
        }
        double zoom;
        double xOffset = 0;
        double yOffset = 0;
        // The frame fills the view and the overflow is cropped: 480*1920 > 640*1080, so zoom =
        // 1920/640 = 3 and xOffset = (480 - 1080/3)/2 = 60, and a tap at (540, 960) maps to (240,
        // 320).
        if (realWidth * height > realHeight * width){
            // 横向裁剪
            zoom = height * 1.0 / realHeight;
            xOffset = (realWidth - width / zoom) / 2;
        } else {
            // 纵向裁剪
            zoom = width * 1.0 / realWidth;
            yOffset = (realHeight - height / zoom) / 2;
        }

        x = xOffset + x / zoom;
        y = yOffset + y / zoom;

        // Undoes the display rotation: at 90 degrees, (240, 320) becomes (320, 480 - 240 = 240),
        // the centre of the 640x480 frame.
        if (90 == degrees){
            double tmpX = x;
            x = y;
            y = mHeight - tmpX;
        } else if (270 == degrees){
            double tmpY = y;
            y = x;
            x = mWidth - tmpY;
        }

        Rect mRect = mPreviewBuilder != null ? mPreviewBuilder.get(CaptureRequest.SCALER_CROP_REGION) : null;
        if (mRect == null){
            GenseeLog.e(TAG,"can't get crop region");
            mRect = mActiveArraySize;
        }
        int regionWidth = mRect.width();
        int regionHeight = mRect.height();
        // Scales frame pixels into the crop region, centring the frame's aspect ratio inside it.
        // For a 4000x3000 region at (0,0), 480*4000 equals 640*3000, so zoom = 4000/640 = 6.25,
        // yOffset = 0, and (320, 240) becomes (2000, 1500).
        if (mHeight * regionWidth > mWidth * regionHeight){
            zoom = regionHeight * 1.0 / mHeight;
            xOffset = (regionWidth - mWidth * zoom) / 2;
            yOffset = 0;
        } else {
            zoom = regionWidth * 1.0 / mWidth;
            yOffset = (regionHeight - mHeight * zoom) / 2;
            xOffset = 0;
        }

        // 获取比率下的坐标
        x = x * zoom + xOffset + mRect.left;
        y = y * zoom + yOffset + mRect.top;

        // 创建一个裁剪区域，焦点在中心点
        final double ASPECT_RATION = 0.05;
        Rect rect = new Rect();
        // The focus box reaches 5% of the region's width and height on each side of the point, so
        // (2000, 1500) gives 1800..2200 by 1350..1650; each edge is clamped to between 0 and the
        // region's width or height.
        rect.left = clamp((int) (x - mRect.width() * ASPECT_RATION),0,mRect.width());
        rect.right = clamp((int) (x + mRect.width() * ASPECT_RATION),0,mRect.width());
        rect.top = clamp((int) (y - mRect.height() * ASPECT_RATION),0,mRect.height());
        rect.bottom = clamp((int) (y + mRect.height() * ASPECT_RATION),0,mRect.height());
        GenseeLog.d(TAG," rect left = " + rect.left + " right = "+ rect.right + " top = " + rect.top + " bottom = " + rect.bottom);
        synchronized (cameraLock){
            // Without a running session, the focus request is reported as failed at once.
            if (mCameraDevice == null || mCaptureSession == null || mPreviewBuilder == null){
                if (onCameraInfoListener != null) {
                    onCameraInfoListener.onManualFocus(false);
                }
                return;
            }
            mPreviewBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{new MeteringRectangle(rect,MeteringRectangle.METERING_WEIGHT_MAX)});
            mPreviewBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{new MeteringRectangle(rect,MeteringRectangle.METERING_WEIGHT_MAX)});
            // The repeating request carries the regions with trigger IDLE, a single capture then
            // sends START, and the builder is set back to IDLE so later requests built from it do
            // not fire the trigger again. mAfTriggered is raised before the START capture so
            // mAfCaptureCallback reacts to its result.
            mPreviewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
            mPreviewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            try {
                mCaptureSession.setRepeatingRequest(mPreviewBuilder.build(), mAfCaptureCallback, mBackgroundHandler);
                mAfTriggered = true;
                mPreviewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
                mCaptureSession.capture(mPreviewBuilder.build(), mAfCaptureCallback, mBackgroundHandler);
                mPreviewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            } catch (CameraAccessException e) {
                GenseeLog.e(TAG,"setRepeatingRequest failed, " + e.getMessage());
            }
        }
    }

    @Override
    public boolean isSupportFocusAuto() {
        // True only when CONTROL_AF_MODE_AUTO is among the listed modes of the last opened camera;
        // false before any open.
        synchronized (cameraLock){
            if (characteristics == null) return false;
            int [] afArray = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
            if (afArray != null && afArray.length > 0){
                for (int af : afArray){
                    // 支持自动动对焦
                    GenseeLog.d(TAG,"isSupportFocusAuto af = " + af);
                    if (af == CaptureRequest.CONTROL_AF_MODE_AUTO){
                        return true;
                    }
                }
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * Written in focusOnTouch and read by callbacks on the background thread, hence volatile.
     */
    private volatile boolean mAfTriggered = false;

    private CameraCaptureSession.CaptureCallback mAfCaptureCallback = new CameraCaptureSession.CaptureCallback() {
        // Acts once per trigger. When autofocus reports a locked state, focused or not, the
        // trigger is cancelled, the flag is cleared, the listener is told whether focus succeeded,
        // and the repeating request is reissued without this callback.
        private void process(CaptureResult result){
            if (!mAfTriggered || mCameraDevice == null || mCaptureSession == null || mPreviewBuilder == null){
                return;
            }
            Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
            if (afState == null){
                return;
            }
            GenseeLog.d(TAG,"mAfCaptureCallback afState = " + afState);
            if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState || CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState){
                mPreviewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
                mPreviewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
                mAfTriggered = false;
                try {

                    if (onCameraInfoListener != null) {
                        onCameraInfoListener.onManualFocus(CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState ? true : false);
                    }
                    mCaptureSession.setRepeatingRequest(mPreviewBuilder.build(), null, mBackgroundHandler);
                } catch (CameraAccessException e) {
                    GenseeLog.e(TAG,"setRepeatingRequest failed, errMsg: " + e.getMessage());
                }
            }
        }

        @Override
        public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
            // Partial results are checked too, so a lock is noticed as soon as the camera reports
            // it.
            process(partialResult);
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            process(result);
        }
    };

    /**
     * Limits x to the inclusive range min..max.
     */
    private int clamp(int x, int min, int max) {
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }

    /**
     * Returns true only when a context exists and the permission listener reports CAMERA as
     * granted; on denial the listener's onCameraPermission is called. A missing callback, context
     * or listener counts as not granted, which stops both open and switch.
     */
    private boolean checkCameraPermission(){
        if (captureCallBack != null){
            Context context = captureCallBack.getContext();
            if (context != null){
                if (onCameraPermissionListener != null){
                    if (onCameraPermissionListener.onCameraPermissionCheck(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                        onCameraPermissionListener.onCameraPermission();
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    GenseeLog.w(TAG,"checkCameraPermission onCameraPermissionListener is null");
                }
            }
        }
        return false;
    }
}
