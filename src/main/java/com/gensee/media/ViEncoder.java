/*
 * Runs H.264 encoding on its own worker thread: callers post commands (create or reconfigure,
 * force a key frame, encode a frame) through addTask into a small lock-guarded queue, and run()
 * takes them one at a time. Creation picks a YUV 4:2:0 input layout once and caches it in a static
 * field shared by all instances. A matching ColorFormatConversion turns each queued frame into
 * that layout before encode() feeds the codec and drains its output into onEncode. start() must be
 * called for isRunning to become true; until then encodeFrame drops frames but reconfiguration
 * commands still queue, and release() ends the loop.
 */
package com.gensee.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.gensee.utils.GenseeLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Extends Thread so start() launches run() as the encoder loop, with the thread named by TAG.
 */
public class ViEncoder extends Thread {
    private static final String TAG = "ViEncoder";
    private static final String TYPE = "video/avc";
    /**
     * Microseconds waited by each dequeueOutputBuffer call while draining, 12 ms.
     */
    private static final int TIMEOUT_USEC = 12000;
    /**
     * Bound on pending tasks; a normal task is dropped once three are waiting.
     */
    private static final int MAX_TASK_SIZE = 3;

    /**
     * Guards datas and carries the wait/notify handshake between posting threads and run().
     */
    private Object lock = new Object();
    private MediaCodec encoder;
    private int width;
    private int height;
    /**
     * Set true by run(), and false by release() or by a failed create; encodeFrame queues frames
     * only while it is true.
     */
    private AtomicBoolean isRunning = new AtomicBoolean(false);
    private ColorFormatConversion mFmtConversion;
    /**
     * Static, so it is shared across instances; it is 0 until the first successful codec creation
     * and then fixes the input layout for every later init.
     */
    private static int colorFmt;
    private List<VideoData> datas = new ArrayList<VideoData>();
    private boolean isForceKeyFrame = false;

    private int mFps = 25;

    /**
     * Counts frames actually queued to the codec; it drives presentation times and restarts at 0
     * whenever the codec is released.
     */
    private long frameIndex = 0;

    /**
     * Scratch output for the YV12 swaps, reused between calls and reallocated only when the frame
     * size changes.
     */
    private byte[] i420bytes;

    public ViEncoder() {
        super(TAG);
    }

    /**
     * Queues a FORCE_KEYFRAME command carrying the current size, bit rate and fps. run() zeroes
     * width and height before handling it as a create, so init sees a changed size and builds a
     * fresh codec instead of returning early. Like other normal tasks, it is dropped if three
     * commands are already pending.
     */
    public void forceKeyFrame() {
        GenseeLog.d(TAG, "forceKeyFrame width = " + width + " height = " + height);
        VideoData videoData = new VideoData(VideoData.CMD_ENCODER_FORCE_KEYFRAME);
        videoData.width = width;
        videoData.height = height;
        videoData.bitRate = mBitRate;
        videoData.fps = mFps;
        addTask(videoData, false);
    }

    private FileOutputStream stream = null;

    /**
     * Called once per captured frame. A size different from the last configured one first queues a
     * CREATE; the frame itself is queued only while the worker runs. Example: switching from
     * 640x480 to 1280x720 queues CREATE then ENCODE, and because the queue is FIFO the codec is
     * rebuilt before that frame is checked against width and height.
     */
    public void encodeFrame(byte[] data, int w, int h, int iframe, int fps) {
        if (w != width || h != height) {
            GenseeLog.d(TAG + " encodeFrame " + "width = " + w + " heigth = " + h
                    + " buflength = " + data.length);
            update(w, h);
        }
        if (isRunning.get()) {
            addTask(new VideoData(data, w, h, 0L, iframe, VideoData.CMD_ENCODER_ENCODE, fps), false);
        }

    }

    /**
     * Queues a recreate at the given size with the stored bit rate and fps; the size fields change
     * only when run() passes the task to init.
     */
    public void update(int width, int height) {
        VideoData data = new VideoData(VideoData.CMD_ENCODER_CREATE);
        data.width = width;
        data.height = height;
        data.bitRate = mBitRate;
        data.fps = mFps;
        addTask(data, false);
    }

    private int mBitRate;

    /**
     * Ignores non-positive or unchanged values. While running, the new rate travels in a CREATE
     * task and mBitRate is updated by init on the worker; before start it is stored directly and
     * used by the first create.
     */
    public void setBitRate(int bitRate) {
        if (bitRate <= 0 || mBitRate == bitRate) {
            return;
        }
        if (isRunning.get()) {
            VideoData videoData = new VideoData(VideoData.CMD_ENCODER_CREATE);
            videoData.width = width;
            videoData.height = height;
            videoData.bitRate = bitRate;
            videoData.fps = mFps;
            addTask(videoData, false);
        } else {
            this.mBitRate = bitRate;
        }
    }

    /**
     * Same pattern as setBitRate for the frame rate: a queued recreate while running, direct
     * assignment otherwise.
     */
    public void setFps(int fps) {
        if (fps <= 0 || mFps == fps) {
            return;
        }
        if (isRunning.get()) {
            VideoData videoData = new VideoData(VideoData.CMD_ENCODER_CREATE);
            videoData.width = width;
            videoData.height = height;
            videoData.fps = fps;
            videoData.bitRate = mBitRate;
            addTask(videoData, false);
        } else {
            this.mFps = fps;
        }
    }

    /**
     * Closes any open dump streams, then clears isRunning and wakes the worker. run() leaves its
     * loop on its next check and releases the codec on its own thread, so the codec may still be
     * alive briefly after this returns; pending tasks are abandoned.
     */
    public void release() {
        try {
            close();
            close1();
            close2();
        } catch (Exception e) {
            e.printStackTrace();
        }
        isRunning.set(false);
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * Adds to the queue under lock and wakes the worker. An immediate task goes to the head even
     * when three are already waiting. A normal task is dropped when the queue is full, so frames
     * cannot pile up behind a slow codec.
     */
    public void addTask(VideoData data, boolean isImmediatlyExecute) {
        synchronized (lock) {
            int size = datas.size();
            if (isImmediatlyExecute) {
                datas.add(0, data);
            } else if (size < MAX_TASK_SIZE) {
                datas.add(data);
            }
            lock.notifyAll();
        }
    }

    /**
     * Probes support on the calling thread with a throwaway instance, using 25 fps and the table
     * bit rate for the size, then releases it. A successful probe also fixes the static colorFmt
     * for later instances.
     */
    public static boolean isEnable(int width, int height) {
        boolean isEnable = false;
        ViEncoder encoder = new ViEncoder();
        isEnable = encoder.init(width, height, 25, getBitRate(width, height));
        encoder.releaseEncoder();
        return isEnable;
    }

    /**
     * Returns whether a codec is held afterwards. When the requested settings equal the current
     * ones and a codec exists, nothing changes and true is returned.
     */
    public boolean init(int width, int height, int fps, int bitRate) {
        MediaCodec tmpEncoder = null;
        if (width == this.width && height == this.height && fps == this.mFps && bitRate == this.mBitRate && encoder != null) {

        } else {
            this.mFps = fps;
            this.mBitRate = bitRate;
            this.width = width;
            this.height = height;

            // Once a format is known, only that one is tried. Otherwise semi-planar is tried first
            // and planar second, and the first that configures becomes the static colorFmt. If
            // both fail, colorFmt stays 0 and the encoder field keeps its previous value.
            if (colorFmt != 0) {
                releaseEncoder();
                encoder = createEncoder(width, height, colorFmt, mFps, mBitRate);
            } else {
                tmpEncoder = createEncoder(width, height,
                        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar, mFps, mBitRate);
                if (tmpEncoder == null) {
                    tmpEncoder = createEncoder(width, height,
                            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar, mFps, mBitRate);
                    if (tmpEncoder != null) {
                        colorFmt = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
                        encoder = tmpEncoder;
                    }
                } else {
                    colorFmt = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                    encoder = tmpEncoder;
                }
            }

            // The converter must match the codec's input layout, because run() passes its output
            // straight to encode with a width*height*3/2 length.
            mFmtConversion = ColorFormatConversion.createForColorFormat(colorFmt);

            GenseeLog.d(TAG + " init width = " + width
                    + " heigth = " + height + " encoder = " + encoder + " colorFmt = " + colorFmt + " fps = " + mFps + " bitRate = " + mBitRate);
        }


        return encoder == null ? false : true;
    }

    /**
     * Configures and starts an AVC encoder. Any Throwable releases the partly built codec and
     * returns null, so init can try the next color format.
     */
    private static MediaCodec createEncoder(int width, int height,
                                            int clolorFmt, int fps, int bitRate) {
        MediaFormat mFormat = null;
        MediaCodec encoder = null;
        try {
            // KEY_I_FRAME_INTERVAL is in seconds; a configured interval of 0 falls back to 5.
            int iFrameInterval = MediaConfiger.getConfiger().getIframeInterval();
            if (iFrameInterval == 0) {
                iFrameInterval = 5;
            }
            GenseeLog.d(TAG, "createEncoder frameRate = " + fps
                    + " bitRate = " + bitRate + " iframeInterval = " + iFrameInterval);
            mFormat = MediaFormat.createVideoFormat(TYPE, width, height);
            mFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            mFormat.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
            mFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, clolorFmt);
            mFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);

            encoder = MediaCodec.createEncoderByType(TYPE);
            encoder.configure(mFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();

            return encoder;
        } catch (Throwable e) {
            if (encoder != null) {
                encoder.release();
            }
            e.printStackTrace();
            GenseeLog.w(TAG, "createEncoder fail by " + e.getMessage());
            return null;
        }

    }

    /**
     * Picks a rate in bits per second from the reference resolution nearest by squared distance,
     * after turning a portrait size to landscape. A candidate replaces the current choice only
     * when it is strictly closer, so ties keep the lower rate. Example: 720x1280 becomes 1280x720,
     * whose distance to 1280x720 is 0, giving 280, then 280*3-50 = 790, so 790000. Results range
     * from 400000 (nearest 320x240) to 1000000 (nearest 1920x1080).
     */
    public static int getBitRate(int width, int height) {
        int bitRate = 150;

        if (width < height) {
            int tmp = height;
            height = width;
            width = tmp;
        }

        int dis = distance(width, height, 320, 240);
        int disW = distance(width, height, 352, 288);
        if (dis > disW) {
            bitRate = 200;
            dis = disW;
        }

        disW = distance(width, height, 640, 480);
        if (dis > disW) {
            bitRate = 250;
            dis = disW;
        }

        disW = distance(width, height, 720, 576);
        if (dis > disW) {
            bitRate = 260;
            dis = disW;
        }

        disW = distance(width, height, 960, 540);
        if (dis > disW) {
            bitRate = 270;
            dis = disW;
        }

        disW = distance(width, height, 1280, 720);
        if (dis > disW) {
            bitRate = 280;
            dis = disW;
        }
        disW = distance(width, height, 1920, 1080);
        if (dis > disW) {
            bitRate = 350;
        }
        bitRate = bitRate * 3 - 50;
        bitRate = bitRate * 1000;
        GenseeLog.d(TAG, "getBitRate = " + bitRate
                + " width = " + width + " height = " + height);

        return bitRate;
    }

    /**
     * Squared Euclidean distance, enough for comparisons without a square root; typical sizes stay
     * far inside int range, e.g. 1920x1080 against 320x240 gives 2560000 + 705600.
     */
    private static int distance(int x1, int y1, int x2, int y2) {
        return (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
    }


    /**
     * Worker loop: takes the head task under lock, or waits when the queue is empty, then handles
     * it outside the lock so addTask callers never wait on codec work. The loop ends when
     * isRunning turns false, through release or a failed create.
     */
    @Override
    public void run() {
        isRunning.set(true);
        VideoData data = null;
        while (isRunning.get()) {
            data = null;
            synchronized (lock) {
                if (datas.size() > 0) {
                    data = datas.remove(0);
                } else {
                    // isRunning is rechecked under the lock so that a release already completed
                    // does not leave the worker waiting with no further notify to wake it.
                    if (isRunning.get()) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                }
            }
            // Null after a wakeup or interrupt; loop back to recheck isRunning and the queue.
            if (data == null) continue;
            switch (data.cmd) {
                case VideoData.CMD_ENCODER_FORCE_KEYFRAME:
                    // reset the size so the encoder below is recreated
                    width = 0;
                    height = 0;
                    // fall through
                case VideoData.CMD_ENCODER_CREATE:
                    if (data.width <= 0 || data.height <= 0)
                        break;
                    GenseeLog.d(TAG + " run " + "VideoData.CMD_ENCODER_CREATE"
                            + " threadid = " + Thread.currentThread().getId());
                    // Non-positive values in the task fall back to the stored settings.
                    int fps = data.fps <= 0 ? mFps : data.fps;
                    int bitRate = data.bitRate <= 0 ? mBitRate : data.bitRate;
                    // A positive rate is clamped to between 150000 and getBitRate(1920,1080) =
                    // 1000000, e.g. 2000000 becomes 1000000 and 100000 becomes 150000; with no
                    // rate at all, the size table supplies one.
                    if (bitRate > 0) {
                        if (bitRate < 150 * 1000) {
                            bitRate = 150 * 1000;
                        }
                        //最大值不需要修改
                        int maxbitRate = getBitRate(1920, 1080);
                        if (bitRate > maxbitRate) {
                            bitRate = maxbitRate;
                        }
                    } else {
                        bitRate = getBitRate(data.width, data.height);
                    }
                    boolean ret = init(data.width, data.height, fps, bitRate);
                    // A failed create stops the loop, so later encode tasks are never processed.
                    isRunning.set(ret);
                    break;
                case VideoData.CMD_ENCODER_ENCODE:
                    if (isForceKeyFrame) {
                        isForceKeyFrame = false;
                        data.flag = 3;
                    }
                    // Frames queued for a size other than the active codec's are discarded, such
                    // as those still pending when a resize took effect.
                    if (data.width != width || data.height != height) {
                        break;
                    }
                    try {
                        // The codec input is width*height*3/2 bytes of 4:2:0 data, e.g. 460800
                        // bytes for 640x480. Conversion or codec exceptions drop only this frame
                        // and keep the loop going.
                        encode(mFmtConversion.convert(data.data, width, height), 0, width
                                * height * 3 / 2, data.flag);
                    } catch (Exception e) {
                        GenseeLog.w(TAG + " encode exception");
                        e.printStackTrace();
                    }
                    break;
                // Releases the codec but keeps the loop alive; later encode tasks return early in
                // encode until a create arrives.
                case VideoData.CMD_ENCODER_DESTROTY:
                    releaseEncoder();
                    break;

                default:
                    break;
            }
        }

        // Both ways out of the loop reach this release, so the codec is freed on the worker
        // thread.
        releaseEncoder();
    }

    /**
     * Stops and releases the codec, tolerating codec exceptions, then clears the field and
     * restarts timestamps so the next codec begins from frame 0.
     */
    private void releaseEncoder() {
        try {
            if (encoder != null) {
                encoder.stop();
                encoder.release();
            }
        } catch (Exception e) {
            GenseeLog.w(TAG + " releaseEncoder exception");
            e.printStackTrace();
        }
        frameIndex = 0;
        encoder = null;

    }

    /**
     * Chooses the YV12 rearrangement that matches the codec's input layout; any other format
     * returns the input array unchanged.
     */
    private byte[] convertData(VideoData data, int colorFormat) {
        byte[] b = data.data;
        if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
            b = swapYV12toI420(b, width, height);
        } else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
            b = swapYV12toSemiI420(b, width, height);
        }
        return b;
    }

    /**
     * Reorders a YV12 frame (Y, then V, then U planes) into I420 (Y, U, V) by copying the Y plane
     * and swapping the two quarter-size chroma planes. Example for 4x4: Y is bytes 0-15, source
     * bytes 20-23 go to 16-19 and source 16-19 go to 20-23. The returned array is the shared
     * i420bytes, overwritten by the next call.
     */
    private byte[] swapYV12toI420(byte[] yv12bytes, int width, int height){
        if (null == i420bytes || i420bytes.length != (width * height * 3 / 2)) {
            i420bytes = new byte[width * height * 3 / 2];
        }
        System.arraycopy(yv12bytes, 0, i420bytes, 0, width * height);
        System.arraycopy(yv12bytes, width * height + (width * height / 4), i420bytes, width
                * height, width * height / 4);
        System.arraycopy(yv12bytes, width * height, i420bytes, width * height + (width * height / 4),
                width * height / 4);
        return i420bytes;
    }

    /**
     * Builds the semi-planar layout. The Y plane is copied as is, then the two quarter-size chroma
     * planes are interleaved into one plane of width*height/2 bytes, one byte from each plane per
     * pair. Uses the same shared buffer as swapYV12toI420.
     */
    private byte[] swapYV12toSemiI420(byte[] yv12bytes, int width, int height) {
        if (null == i420bytes || i420bytes.length != (width * height * 3 / 2)) {
            i420bytes = new byte[width * height * 3 / 2];
        }
        System.arraycopy(yv12bytes, 0, i420bytes, 0, width * height);
        for (int i = 0; i < width * height / 4; i++) {
            // Cr (V)
            i420bytes[width * height + i * 2 + 1] = yv12bytes[width * height + i];
            // Cb (U)
            i420bytes[width * height + i * 2] = yv12bytes[width * height + width * height / 4
                    + i];
        }
        return i420bytes;
    }

    /**
     * Presentation time in microseconds: a fixed offset plus frameIndex steps of 1000000/15, e.g.
     * frame 3 gives 132 + 3000000/15 = 200132.
     */
    private long computePresentationTime(long frameIndex) {
        return 132 + frameIndex * 1000000 / 15;
    }

    /**
     * Feeds one frame and drains whatever output is ready. dequeueInputBuffer(-1) blocks until the
     * codec frees an input slot, so a stalled codec stalls the worker. Each output wait lasts up
     * to TIMEOUT_USEC; any negative index, such as try-again or a format or buffer change notice,
     * ends the drain, and later output is collected on the next call.
     */
    public void encode(byte[] data, int offset, int length, int iframe)
            throws IllegalStateException {
        if (encoder == null) {
            GenseeLog.w(TAG, "encode codec = null");
            return;
        }
        ByteBuffer[] inputBuffers = encoder.getInputBuffers();
        ByteBuffer[] outputBuffers = encoder.getOutputBuffers();
        int inputBufferIndex = encoder.dequeueInputBuffer(-1);
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            inputBuffer.clear();
            inputBuffer.put(data, offset, length);
            encoder.queueInputBuffer(inputBufferIndex, 0, length, computePresentationTime(frameIndex), 0);
            // Advanced only when input was actually queued, keeping timestamps consecutive.
            frameIndex++;
        }

        MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
        int outputBufferIndex = encoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
        while (outputBufferIndex >= 0) {
            ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
            // Output is copied out so the codec buffer can be released at once; onEncode receives
            // the copy together with the BufferInfo flags, such as codec-config or key-frame
            // markers.
            byte[] outData = new byte[mBufferInfo.size];
            outputBuffer.get(outData);
            onEncode(outData, 0, outData.length, mBufferInfo.flags, width, height);
            encoder.releaseOutputBuffer(outputBufferIndex, false);

            outputBufferIndex = encoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);

        }

    }

    /**
     * Opens a raw dump stream that close() later flushes and closes.
     */
    private void initFile() throws IOException {
        File file = new File("/sdcard/android-h264.h264");
        if (!file.exists()) {
            file.createNewFile();
        }
        stream = new FileOutputStream(file);
    }

    /**
     * Each close method does nothing when its stream was never opened; release() calls all three.
     */
    private void close() throws IOException {
        if (stream != null) {
            stream.flush();
            stream.close();
        }
    }

    private FileOutputStream streamYuv1 = null;

    private void initFile1() throws IOException {
        File file = new File("/sdcard/android-yuv1.yuv");
        if (!file.exists()) {
            file.createNewFile();
        }
        streamYuv1 = new FileOutputStream(file);
    }

    private void close1() throws IOException {
        if (streamYuv1 != null) {
            streamYuv1.flush();
            streamYuv1.close();
        }
    }

    private FileOutputStream streamYuv2 = null;

    private void initFile2() throws IOException {
        File file = new File("/sdcard/android-yuv2.yuv");
        if (!file.exists()) {
            file.createNewFile();
        }
        streamYuv2 = new FileOutputStream(file);
    }

    private void close2() throws IOException {
        if (streamYuv2 != null) {
            streamYuv2.flush();
            streamYuv2.close();
        }
    }

    // callback for encoded output
    public void onEncode(byte[] data, int offset, int size, int flag, int width, int height) {

    }

}
