/*
 * Feeds one H.264 NAL unit per decode call into a MediaCodec bound at configure time to the
 * Surface set earlier, then drains every output buffer ready at that moment. Parameter sets (types
 * 7 and 8) are queued as codec config, and other units use the caller's flag. Any codec exception
 * releases the decoder, so the next call builds a fresh one. decode and release are synchronized
 * on the instance.
 */
package com.gensee.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.gensee.utils.GenseeLog;

import java.nio.ByteBuffer;

/**
 * H.264 decoder onto a Surface. The codec is built on the first unit and rebuilt when the frame
 * size changes; each decoded picture is rendered and its size reported to the listener registered
 * for the view id.
 */
public class ViDecoder {
    private static final String TAG = "ViDecoder";
    private static final String TYPE = "video/avc";
    /**
     * Input waits up to 10 ms (10000 µs); output is polled with 0, so decode never blocks on
     * output.
     */
    private static final int TIMEOUT_USEC = 10000;

    private MediaCodec decoder;
    private Surface surface;
    private int width;
    private int height;
    private long listenerId;
    private OnVideoDecodeListener listener;
    /**
     * Last output size; after each rendered buffer it is reported again, falling back to the input
     * size until a format change arrives.
     */
    private int outWidth;
    private int outHeight;

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setDecodeListener(long viewId, OnVideoDecodeListener listener) {
        this.listenerId = viewId;
        this.listener = listener;
    }

    public synchronized void decode(long viewId, byte[] nal, int w, int h, int flag) {
        // Length 5 ensures the header byte exists after either a 3- or 4-byte start code.
        if (nal == null || nal.length < 5 || w <= 0 || h <= 0) {
            return;
        }
        try {
            if (decoder == null || w != width || h != height) {
                releaseDecoder();
                MediaFormat format = MediaFormat.createVideoFormat(TYPE, w, h);
                decoder = MediaCodec.createDecoderByType(TYPE);
                decoder.configure(format, surface, null, 0);
                decoder.start();
                width = w;
                height = h;
                GenseeLog.d(TAG, "decode create decoder width = " + w + " height = " + h);
            }
            // Start code 00 00 01 puts the header at index 3 and 00 00 00 01 at index 4; its low
            // five bits give the type, e.g. 0x67 & 0x1f = 7.
            int start = (nal[2] == 1) ? 3 : 4;
            int type = nal[start] & 0x1f;
            // If no input buffer frees within the timeout, this unit is dropped but output is
            // still drained.
            int index = decoder.dequeueInputBuffer(TIMEOUT_USEC);
            if (index >= 0) {
                ByteBuffer in = decoder.getInputBuffers()[index];
                in.clear();
                in.put(nal);
                // The presentation time is the current time in microseconds.
                decoder.queueInputBuffer(index, 0, nal.length, System.nanoTime() / 1000,
                        (type == 7 || type == 8) ? MediaCodec.BUFFER_FLAG_CODEC_CONFIG : flag);
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int out = decoder.dequeueOutputBuffer(info, 0);
            // Keeps draining through format and buffer changes; any other negative result, such as
            // try-again-later, ends the loop.
            while (out >= 0 || out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
                    || out == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat f = decoder.getOutputFormat();
                    report(viewId, f.getInteger(MediaFormat.KEY_WIDTH), f.getInteger(MediaFormat.KEY_HEIGHT));
                } else if (out >= 0) {
                    // true renders the buffer to the Surface, so no pixel data reaches Java and
                    // report passes null.
                    decoder.releaseOutputBuffer(out, true);
                    report(viewId, outWidth > 0 ? outWidth : width, outHeight > 0 ? outHeight : height);
                }
                out = decoder.dequeueOutputBuffer(info, 0);
            }
        } catch (Exception e) {
            GenseeLog.w(TAG, "decode " + e);
            releaseDecoder();
        }
    }

    private void report(long viewId, int w, int h) {
        outWidth = w;
        outHeight = h;
        // Only the listener set for this viewId is told; other view ids still update the stored
        // size.
        if (listener != null && viewId == listenerId) {
            listener.onDecodeData(null, w, h);
        }
    }

    private void releaseDecoder() {
        if (decoder != null) {
            try {
                decoder.stop();
                decoder.release();
            } catch (Exception e) {
                GenseeLog.w(TAG, "releaseDecoder " + e);
            }
            decoder = null;
        }
        // Zero sizes plus a null decoder make the next decode build a new codec.
        width = 0;
        height = 0;
        outWidth = 0;
        outHeight = 0;
    }

    /**
     * Also drops listener and surface, so a later decode configures its codec without a surface
     * unless setSurface is called again.
     */
    public synchronized void release() {
        releaseDecoder();
        listener = null;
        surface = null;
    }
}
