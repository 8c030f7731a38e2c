/*
 * Runs camera YUV frames through a GPU filter chain off-screen and hands the results back as YV12.
 * Frames enter through ontDataPrepare and are queued under object. A send thread (run) renders
 * each one into a PixelBuffer, rebuilding the frame buffer and EGL surface whenever the size,
 * rotation or flips change. The RGBA result is queued under rgbObject for a second thread, which
 * converts it to YV12 and calls OnPrepareDataSendListener. Both stages recycle their holders
 * through recover lists. startSendThread must run before frames are processed, and
 * releaseSendThread stops both loops.
 */
package com.gensee.beauty;

import android.graphics.Bitmap;

import com.gensee.beauty.filter.FilterSetting;
import com.gensee.beauty.filter.utils.Rotation;
import com.gensee.convert.VideoCoreLibrary;
import com.gensee.utils.GenseeLog;
import com.gensee.videoparam.VideoParam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GPUFilterDataRead implements GPUImageRenderer.OnDataPrepareListener, Runnable {
    private final static String TAG = "GPUFilterDataRead";

    private FilterSetting mFilterSetting;
    private GPUImageRenderer mGpuImageRenderer;
    /**
     * Guards dataList and recoverDataList, and is the monitor the send thread waits on for new
     * frames.
     */
    private Object object = new Object();
    private boolean bSendFlag = true;
    private Thread sendThread;
    /**
     * Frames waiting for the send thread; addData keeps at most DATA_SIZE (2) of them.
     */
    private List<FileterYuvData> dataList = new ArrayList<>();
    /**
     * Spent frame holders kept for reuse, so steady-state frames avoid allocating a new holder and
     * array.
     */
    private List<FileterYuvData> recoverDataList = new ArrayList<>();

    private List<RGBData> rgbDataList = new ArrayList<>();
    private List<RGBData> rgbRecoverDataList = new ArrayList<>();
    /**
     * Guards both RGB lists, and is the monitor the convert thread waits on.
     */
    private Object rgbObject = new Object();
    private boolean bConvert = false;
    /**
     * The recover checks use <=, so a pool grows to 6: at size 5 the check passes and one more is
     * added, and at size 6 the holder is not kept.
     */
    private final int RECOVER_SIZE = 5;
    /**
     * Caps dataList at 2 through a >= check, but rgbDataList at 3 through a <= check.
     */
    private final int DATA_SIZE = 2;
    private GPUImageRenderer.ScaleType mScaleType = GPUImageRenderer.ScaleType.CENTER_CROP;

    private int width;
    private int height;
    private Rotation rotation;
    private boolean flipHorizontal;
    private boolean flipVertical;
    /**
     * Output size last resolved for the overlay image; stays 0 until the first frame is set up in
     * run.
     */
    private int realWidth;
    private int realHeigth;
    /**
     * Reused conversion buffer: the same array goes to every onSendData call and is overwritten by
     * the next conversion.
     */
    byte[] yv12;
    private Thread mConvertThread;
    private VideoParam videoParam;
    private PixelBuffer pixelBuffer;
    private OnPrepareDataSendListener mOnPrepareDataSendListener;
    private int orientation;
    //数据预处理完成回调
    public interface OnPrepareDataSendListener{
        void onSendData(byte[] data,int width,int height);
    }

    /**
     * The renderer is built around the FilterSetting's filter and then handed back to it, so
     * filter changes reach the renderer.
     */
    public GPUFilterDataRead() {
        mFilterSetting = new FilterSetting();
        mGpuImageRenderer = new GPUImageRenderer(mFilterSetting.getFilter());
        mFilterSetting.setRenderer(mGpuImageRenderer);
    }

    public void setOnPrepareDataSendListener(OnPrepareDataSendListener mOnPrepareDataSendListener){
        this.mOnPrepareDataSendListener = mOnPrepareDataSendListener;
    }

    /**
     * Resolves the overlay at once if the output size is known; otherwise run resolves it when the
     * first frame sets realWidth and realHeigth.
     */
    public void setVideoDataPng(Bitmap bitmap){
        mFilterSetting.setVideoDataPng(bitmap);
        if(realWidth > 0 && realHeigth > 0){
            mFilterSetting.resolveVideoDataPng(realWidth,realHeigth);
        }
    }
    public void setVideoDataPng(Bitmap bitmap,int w,int h){
        mFilterSetting.setVideoDataPng(bitmap,w,h);
        if(realWidth > 0 && realHeigth > 0){
            mFilterSetting.resolveVideoDataPng(realWidth,realHeigth);
        }
    }
    /**
     * Prefers a recycled holder and copies the frame into it, so the caller can reuse its buffer.
     * Without a spare holder, the new holder keeps the caller's array itself, uncopied.
     */
    @Override
    public void ontDataPrepare(byte[] data, int width, int height, Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        FileterYuvData recoverData = null;
        synchronized (object) {
            if (recoverDataList.size() > 0) {
                recoverData = recoverDataList.remove(0);
            }
        }

        if (recoverData == null) {
            GenseeLog.d(TAG, "allocate yuvData recoverData");
            addData(new FileterYuvData(data, width, height, rotation, flipHorizontal, flipVertical));
        } else {
            recoverData.setFlipHorizontal(flipHorizontal);
            recoverData.setFlipVertical(flipVertical);
            recoverData.setHeight(height);
            recoverData.setWidth(width);
            recoverData.setRotation(rotation);
            // Reallocates when the frame byte size changes, e.g. from a 640x480 frame (460800
            // bytes at 1.5 bytes per pixel) to 320x240 (115200).
            if (recoverData.getYuvData().length != data.length) {
                recoverData.setYuvData(new byte[data.length]);
            }
            System.arraycopy(data, 0, recoverData.getYuvData(), 0, data.length);
            addData(recoverData);
        }
    }
    public void switchBeauty(boolean beauty){
        if(mGpuImageRenderer != null){
            mFilterSetting.switchBeauty(beauty);
        }
    }
    public void setVideoParam(VideoParam videoParam){
        this.videoParam = videoParam;
    }

    /**
     * A second call while a thread exists only logs a warning.
     */
    public void startSendThread() {
        if (sendThread != null) {
            GenseeLog.w(TAG, "startSendThread have thread is running");
            return;
        }

        try {
            initFile2();
        } catch (IOException e) {
            e.printStackTrace();
        }
        dataList.clear();
        // Width -1 cannot match a real frame, so the first frame after a start always goes through
        // the setup branch in run.
        width         = -1;
        height        = -1;
        rotation      = Rotation.NORMAL;
        flipHorizontal = false;
        flipVertical   = false;
        bSendFlag = true;
        if (sendThread == null) {
            sendThread = new Thread(this, "GPUFilterDataRead");
            sendThread.start();
        }
    }
    /**
     * Clears the loop flags, then empties the queues and calls notifyAll on both monitors. This
     * wakes threads blocked in wait so they recheck their flags and leave; run then destroys the
     * pixel buffer.
     */
    public void releaseSendThread() {
        if (sendThread != null) {
            bConvert = false;
            bSendFlag = false;
            synchronized (object) {
                dataList.clear();
                recoverDataList.clear();
                object.notifyAll();
            }
            synchronized (rgbObject) {
                rgbDataList.clear();
                rgbRecoverDataList.clear();
                rgbObject.notifyAll();
            }
            sendThread = null;
            mConvertThread = null;
        }
        if(mFilterSetting != null){
            mFilterSetting.release();
        }
    }

    /**
     * When 2 frames are already queued, the new frame is not rendered; its holder goes straight to
     * the recover pool.
     */
    private void addData(FileterYuvData data) {
        if (data != null) {
            synchronized (object) {
                if(dataList.size() >= DATA_SIZE){
                    addRecoverDataYuv(data);
                } else {
                    dataList.add(data);
                    object.notify();
                }
            }
        }
    }

    /**
     * After waking from wait it returns null instead of retrying, so run rechecks bSendFlag before
     * waiting again; that is how a release reaches the loop.
     */
    private FileterYuvData sendData() {
        synchronized (object) {

            if (dataList.size() > 0) {
                return dataList.remove(0);
            } else {
                try {
                    object.wait();
                } catch (InterruptedException e) {
                }
            }
            return null;
        }
    }
    
    public void setOrientation(int orientation){
        if(this.orientation == orientation){
            return;
        }
        
        this.orientation = orientation;
    }
    @Override
    public void run() {
        while (bSendFlag) {
            FileterYuvData data = sendData();
            if (data == null) {
                continue;
            }
            // Any change of size, rotation or flip since the previous frame rebuilds the render
            // setup; an unchanged frame goes straight to rendering.
            if (width != data.getWidth() || height != data.getHeight() || rotation != data.getRotation()
                    || flipHorizontal != data.isFlipHorizontal() || flipVertical != data.isFlipVertical()) {
                if(mGpuImageRenderer != null){
                    mGpuImageRenderer.destroyCameraFrameBuffer();
                }
                width = data.getWidth();
                height = data.getHeight();
                rotation = data.getRotation();
                flipHorizontal = data.isFlipHorizontal();
                flipVertical = data.isFlipVertical();
                // Output size comes from VideoParam, defaulting to 320x240 when none has been set.
                int outputWidth = videoParam!=null?videoParam.width:320;
                int outputHeight = videoParam!=null?videoParam.height:240;
                
                // Re-resolves the overlay image only when the output size actually changes.
                if(realWidth != outputWidth || realHeigth != outputHeight){
                    mFilterSetting.resolveVideoDataPng(outputWidth,outputHeight);
                } 
                realWidth = outputWidth;
                realHeigth = outputHeight;
                mGpuImageRenderer.setScaleType(mScaleType);
                mGpuImageRenderer.setRotation(rotation, flipHorizontal, flipVertical);
                mGpuImageRenderer.setImageWH(width, height);
                // The first frame creates the pixel buffer and attaches the renderer; later
                // changes release and recreate its EGL surface at the new output size.
                if (pixelBuffer == null) {
                    pixelBuffer = new PixelBuffer(outputWidth, outputHeight);
                    pixelBuffer.setRenderer(mGpuImageRenderer);
                } else {
                    pixelBuffer.releaseEglSurface();
                    pixelBuffer.updateElgSurface(outputWidth, outputHeight);
                }
                // The camera frame buffer is rebuilt at the input size, having been destroyed at
                // the top of this branch.
                mGpuImageRenderer.initCameraFrameBuffer(width, height);
                mGpuImageRenderer.setFlipHorizontalAndVertical(flipHorizontal, flipVertical);
                mGpuImageRenderer.onInputSizeChanged(width, height);
            }
            mGpuImageRenderer.setYuvData(data.getYuvData());
            // Renders the frame just uploaded by setYuvData and reads back its pixels at the
            // output size.
            int[] rgb = pixelBuffer.getBitmap();
            // The convert thread starts lazily with the first rendered frame.
            if (mConvertThread == null) {
                // set before start so the convert loop does not exit immediately
                bConvert = true;
                mConvertThread = new Thread(mConvertRunnable, "convertThread");
                mConvertThread.start();
            }
            synchronized (rgbObject) {
                RGBData rgbData = null;
                if (rgbRecoverDataList.size() > 0) {
                    rgbData = rgbRecoverDataList.remove(0);
                }
                if (rgbData == null) {
                    GenseeLog.d(TAG, "allocate recoverData RGBData");
                    rgbData = new RGBData();
                    rgbData.rgb = new int[rgb.length];
                }
                // The size stored is the output size, not the camera size, because the pixels come
                // from the pixel buffer.
                rgbData.width = realWidth;
                rgbData.height = realHeigth;
                if (rgbData.rgb.length != rgb.length) {
                    rgbData.rgb = new int[rgb.length];
                }
                System.arraycopy(rgb, 0, rgbData.rgb, 0, rgb.length);

                // Queues up to 3 RGB frames; past that the copy goes to the recycle pool and is
                // never converted. notifyAll then wakes the convert thread.
                if (rgbDataList.size() <= DATA_SIZE) {
                    rgbDataList.add(rgbData);
                } else {
                    GenseeLog.d(TAG, "rgbDataList filter list size = " + rgbDataList.size());
                    addRecoverDataRgb(rgbData);
                }
                rgbObject.notifyAll();
            }
            // The YUV holder is returned to the pool once its bytes have been handed to the
            // renderer.
            addRecoverDataYuv(data);
        }
        // Runs after the loop exits, on the same thread that created the pixel buffer.
        if(pixelBuffer != null){
            pixelBuffer.destroy();
        }
    }

    /**
     * If the pool already holds more than RECOVER_SIZE, the holder is simply not kept.
     */
    private void addRecoverDataYuv(FileterYuvData data) {
        synchronized (object) {
            if (recoverDataList.size() <= RECOVER_SIZE) {
                recoverDataList.add(data);
            } else {
                GenseeLog.d(TAG, "allocate recoverData yuvdata recoverDataList size = " + recoverDataList.size());
            }
        }
    }

    private void addRecoverDataRgb(RGBData data) {
        synchronized (rgbObject) {
            if (rgbRecoverDataList.size() <= RECOVER_SIZE) {
                rgbRecoverDataList.add(data);
            } else {
                GenseeLog.d(TAG, "filter allocate recoverData rgbdata rgbRecoverDataList size = " + rgbRecoverDataList.size());
            }
        }
    }

    /**
     * Waits on rgbObject for rendered frames and turns each into YV12 for the listener, until
     * bConvert is cleared.
     */
    private Runnable mConvertRunnable = new Runnable() {

        @Override
        public void run() {
            while (bConvert) {
                RGBData data = null;
                synchronized (rgbObject) {
                    if (rgbDataList.size() <= 0) {
                        try {
                            rgbObject.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        data = rgbDataList.remove(0);
                    }
                }
                if (data == null) {
                    continue;
                }
                int height = data.height;
                int width = data.width;
                // YV12 needs width*height*3/2 bytes: for 320x240, a 76800-byte Y plane plus two
                // 19200-byte chroma planes, 115200 in all.
                if (yv12 == null || yv12.length != width * height * 3 / 2) {
                    yv12 = new byte[width * height * 3 / 2];
                }
                VideoCoreLibrary.RGBAtoYV12(data.rgb, width, height, yv12);
                // The RGB holder is recycled right after conversion, before the listener runs,
                // because yv12 already holds the result.
                addRecoverDataRgb(data);
                if(mOnPrepareDataSendListener!= null){
                    mOnPrepareDataSendListener.onSendData(yv12,width,height);
                }
            }

        }
    };
    /**
     * Holds one camera frame and the geometry it was captured with, so run can spot changes
     * between frames.
     */
    private class FileterYuvData {
        private byte[] yuvData;
        private int width;
        private int height;
        private Rotation rotation;
        private boolean flipVertical;
        private boolean flipHorizontal;

        public FileterYuvData(byte[] yuvData, int width, int height, Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
            this.yuvData = yuvData;
            this.width = width;
            this.height = height;
            this.rotation = rotation;
            this.flipVertical = flipVertical;
            this.flipHorizontal = flipHorizontal;
        }

        public byte[] getYuvData() {
            return yuvData;
        }

        public void setYuvData(byte[] yuvData) {
            this.yuvData = yuvData;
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

        public Rotation getRotation() {
            return rotation;
        }

        public void setRotation(Rotation rotation) {
            this.rotation = rotation;
        }

        public boolean isFlipVertical() {
            return flipVertical;
        }

        public void setFlipVertical(boolean flipVertical) {
            this.flipVertical = flipVertical;
        }

        public boolean isFlipHorizontal() {
            return flipHorizontal;
        }

        public void setFlipHorizontal(boolean flipHorizontal) {
            this.flipHorizontal = flipHorizontal;
        }

        @Override
        public String toString() {
            return "FileterYuvData [yuvData=" + Arrays.toString(yuvData) + ", width=" + width + ", height=" + height
                    + ", rotation=" + rotation + ", flipVertical=" + flipVertical + ", flipHorizontal="
                    + flipHorizontal + "]";
        }
    }

    /**
     * Holds the pixels of one rendered frame at the output size.
     */
    private class RGBData {
        private int[] rgb;
        private int width;
        private int height;

        public RGBData(int[] rgb, int width, int height) {
            this.rgb = rgb;
            this.width = width;
            this.height = height;
        }

        public RGBData() {
        }
    }
    private FileOutputStream streamYuv2 = null;
    /**
     * Creates the file if missing and opens it for writing, which truncates any existing content;
     * startSendThread only prints an IOException.
     */
    private void initFile2() throws IOException
    {
        File yuv2 = new File("/sdcard/android-yuv2.yuv");
        if (!yuv2.exists())
        {
            yuv2.createNewFile();
        }
        streamYuv2 = new FileOutputStream(yuv2);
    }
}
