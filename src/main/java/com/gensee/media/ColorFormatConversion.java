/*
 * Rearranges YUV 4:2:0 frames between chroma layouts to match a MediaCodec color format.
 * createForColorFormat picks a converter from the codec's color format and GenseeConfig.isTV;
 * convert forwards to onConvert, which each factory's anonymous subclass overrides, while the base
 * class returns the input untouched. A frame is width*height luma bytes followed by width*height/2
 * chroma bytes, held either as two quarter-size planes or as one interleaved region, and the
 * subclasses copy the luma part unchanged. Converters write into a per-instance buffer reused
 * between calls, so a returned array is overwritten by the next convert on the same instance.
 */
package com.gensee.media;

import android.media.MediaCodecInfo;

import com.gensee.common.GenseeConfig;
import com.gensee.utils.GenseeLog;

public class ColorFormatConversion {
    private static final String TAG = "ColorFormatConversion";

    /**
     * isTV is read when the converter is created. Planar codecs get a result with separate planes,
     * semi-planar ones an interleaved result; any other format gets the identity converter.
     */
    public static ColorFormatConversion createForColorFormat(int format) {
        switch (format) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                if (GenseeConfig.isTV)
                    return createNV21ToI420();
                else
                    return createYV12ToI420();

            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                if (GenseeConfig.isTV)
                    return createNV12ToSemiI420();
                else
                    return createYV12ToSemiI420();

            default:
                return createConversion();
        }
    }

    public static ColorFormatConversion createYV12ToI420() {
        GenseeLog.d(TAG, "createYV12ToI420");
        // Overrides convert itself instead of onConvert; the result is the same because the base
        // convert only forwards.
        return new ColorFormatConversion() {
            @Override
            public byte[] convert(byte[] data, int width, int height) {
                // Example for 4x4: frameSize 16, Vlen 4, buffer 24. The two 4-byte planes swap
                // places: source 20..23 go to 16..19 and source 16..19 go to 20..23.
                int frameSize = width * height;
                int Vlen = frameSize / 4;
                createTmpBuffer(frameSize * 3 / 2);
                System.arraycopy(data, 0, tmpData, 0, frameSize);
                System.arraycopy(data, frameSize + Vlen, tmpData, frameSize, Vlen);
                System.arraycopy(data, frameSize, tmpData, frameSize + Vlen, Vlen);
                return tmpData;
            }
        };
    }

    public static ColorFormatConversion createYV12ToSemiI420() {
        GenseeLog.d(TAG, "createYV12ToSemiI420");

        return new ColorFormatConversion() {
            @Override
            protected byte[] onConvert(byte[] data, int width, int height) {

                int frameSize = width * height;
                createTmpBuffer(frameSize * 3 / 2);
                System.arraycopy(data, 0, tmpData, 0, frameSize);
                // Interleaves the two planes: the first source plane fills odd positions, the
                // second fills even ones. For 4x4, out[16] = in[20] and out[17] = in[16].
                for (int i = 0; i < frameSize / 4; ++i) {
                    tmpData[i * 2 + frameSize + 1] = data[frameSize + i];
                    tmpData[i * 2 + frameSize] = data[frameSize + frameSize / 4 + i];
                }
                return tmpData;
            }
        };
    }

    public static ColorFormatConversion createNV12ToSemiI420() {
        GenseeLog.d(TAG, "createNV12ToSemiI420");

        return new ColorFormatConversion() {
            @Override
            protected byte[] onConvert(byte[] data, int width, int height) {
                int size = width * height * 3 / 2;
                createTmpBuffer(size);
                System.arraycopy(data, 0, tmpData, 0, width * height);
                // Swaps each byte pair of the interleaved region; for 4x4, the pairs (16,17)
                // through (22,23). Each step reads data[i+1], so width*height/2 must be even for
                // the last pair to stay inside the frame.
                for (int i = width * height; i < size; i += 2) {
                    tmpData[i] = data[i + 1];
                    tmpData[i + 1] = data[i];
                }
                return tmpData;
            }
        };
    }

    public static ColorFormatConversion createNV12ToYV12() {
        GenseeLog.d(TAG, "createNV12ToYV12");
        return new ColorFormatConversion() {
            @Override
            protected byte[] onConvert(byte[] data, int width, int height) {
                int frameSize = width * height;
                int frameSize2 = frameSize * 3 / 2;
                int qFrameSize = frameSize / 4;
                createTmpBuffer(frameSize2);
                System.arraycopy(data, 0, tmpData, 0, frameSize);
                // Splits the interleaved pairs: even bytes go to the first plane, odd bytes to the
                // second. For 4x4, in[16] goes to out[16], in[17] to out[20], in[18] to out[17].
                for (int i = 0; i < qFrameSize; ++i) {
                    tmpData[frameSize + i] = data[frameSize + i * 2];
                    tmpData[frameSize + qFrameSize + i] = data[frameSize + i * 2 + 1];
                }
                return tmpData;
            }
        };
    }

    public static ColorFormatConversion createNV21ToYV12() {
        GenseeLog.d(TAG, "createNV21ToYV12");
        return new ColorFormatConversion() {
            @Override
            protected byte[] onConvert(byte[] data, int width, int height) {
                int frameSize = width * height;
                int frameSize2 = frameSize * 3 / 2;
                int qFrameSize = frameSize / 4;

                createTmpBuffer(frameSize2);
                System.arraycopy(data, 0, tmpData, 0, frameSize);
                // The reverse of NV12ToYV12: odd bytes go to the first plane and even bytes to the
                // second; for 4x4, in[17] goes to out[16] and in[16] to out[20].
                for (int i = 0; i < qFrameSize; ++i) {
                    tmpData[frameSize + i] = data[frameSize + i * 2 + 1];
                    tmpData[frameSize + qFrameSize + i] = data[frameSize + i * 2];
                }
                return tmpData;
            }
        };
    }

    public static ColorFormatConversion createNV12ToI420() {
        GenseeLog.d(TAG, "createNV12ToI420");

        return new ColorFormatConversion() {
            @Override
            protected byte[] onConvert(byte[] data, int width, int height) {
                int frameSize = width * height;
                int frameSize2 = frameSize * 3 / 2;
                int qFrameSize = frameSize / 4;

                createTmpBuffer(frameSize2);
                System.arraycopy(data, 0, tmpData, 0, frameSize);
                // Same mapping as NV21ToYV12: odd bytes go to the first plane and even bytes to
                // the second.
                for (int i = 0; i < qFrameSize; ++i) {
                    tmpData[frameSize + i] = data[frameSize + i * 2 + 1];
                    tmpData[frameSize + qFrameSize + i] = data[frameSize + i * 2];
                }
                return tmpData;
            }
        };
    }

    /**
     * Uses the same byte order as NV21ToYV12: odd bytes go to the first plane.
     */
    public static ColorFormatConversion createNV21ToI420() {
        GenseeLog.d(TAG, "createNV21ToI420");

        return new ColorFormatConversion() {
            @Override
            protected byte[] onConvert(byte[] data, int width, int height) {
                int frameSize = width * height;
                int frameSize2 = frameSize * 3 / 2;
                int qFrameSize = frameSize / 4;

                createTmpBuffer(frameSize2);
                System.arraycopy(data, 0, tmpData, 0, frameSize);
                // For 4x4, in[17] lands at out[16], in[16] at out[20] and in[19] at out[17].
                for (int i = 0; i < qFrameSize; ++i) {
                    tmpData[frameSize + i] = data[frameSize + i * 2 + 1];
                    tmpData[frameSize + qFrameSize + i] = data[frameSize + i * 2];
                }
                return tmpData;
            }
        };
    }

    public static ColorFormatConversion createI420ToSemiI420() {
        return new ColorFormatConversion() {
            @Override
            protected byte[] onConvert(byte[] data, int width, int height) {
                int frameSize = width * height;
                createTmpBuffer(frameSize * 3 / 2);
                System.arraycopy(data, 0, tmpData, 0, frameSize);
                // Mirror of YV12ToSemiI420: the first plane fills even positions and the second
                // fills odd ones, so for 4x4 out[16] = in[16] and out[17] = in[20].
                for (int i = 0; i < frameSize / 4; ++i) {
                    tmpData[i * 2 + frameSize] = data[frameSize + i];
                    tmpData[i * 2 + frameSize + 1] = data[frameSize + frameSize / 4 + i];
                }
                return tmpData;
            }
        };
    }

    public static ColorFormatConversion createConversion() {
        // Identity converter: convert returns the caller's own array, not a copy.
        return new ColorFormatConversion();
    }

    /**
     * Public entry point; each layout is chosen by overriding onConvert.
     */
    public byte[] convert(byte[] data, int width, int height) {
        return onConvert(data, width, height);
    }

    protected byte[] onConvert(byte[] data, int width, int height) {
        return data;
    }

    /**
     * Reallocates only when the size changes, so frames of fixed dimensions reuse one array. An
     * input array shorter than the frame size makes System.arraycopy throw
     * IndexOutOfBoundsException.
     */
    protected void createTmpBuffer(int size) {
        if (null == tmpData || tmpData.length != size)
            tmpData = new byte[size];
    }

    /**
     * Per-instance output buffer, null until the first conversion; callers must use or copy the
     * result before the next convert, and one instance must not convert on two threads at once.
     */
    protected byte[] tmpData = null;
}
