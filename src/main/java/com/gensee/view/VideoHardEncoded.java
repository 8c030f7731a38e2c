/*
 * Wraps a ViEncoder: raw frames go in through sendEncodeFrame and encoded H.264 output comes back
 * to onEncoderFrame, which sorts it by NAL type and delivers it. Parameter sets (types 7 and 8)
 * are sent as config data, with any trailing slice split off and fed back through onEncoderFrame;
 * IDR (5) and non-IDR (1) slices are sent as video. Output goes to the override callback if set,
 * otherwise a copy goes to the local-view callback and the original to the video core. After
 * unrecognised output, slices are dropped until the next IDR.
 */
package com.gensee.view;

import com.gensee.media.ViEncoder;
import com.gensee.utils.GenseeLog;
import com.gensee.videoparam.IVideoCoreInterface;
import com.gensee.videoparam.OnVideoHardEncodeDataCallback;
import com.gensee.videoparam.VideoParam;

import java.util.Calendar;

public class VideoHardEncoded {
    private static final String TAG = "VideoHardEncoded";
    /*编码数据回调*/
    private OnVideoHardEncodeDataCallback mOnVideoHardEncodeDataCallback;
    /**
     * Gets its own copy of each packet, since the same array is also handed to the core.
     */
    private OnVideoHardEncodeDataCallback mDataCallbackFormLocalView;

    long nCountStartTime = Calendar.getInstance().getTimeInMillis();
    /**
     * Set after unrecognised output; while set, only SPS, PPS and IDR units pass.
     */
    private boolean bNeedIFrame = false;
    private IVideoCoreInterface iVideoCoreInterface;

    private ViEncoder viEncoder;

    /**
     * The orientation argument is not forwarded; the encoder always receives 0 as its last
     * argument.
     */
    public void sendEncodeFrame(byte[] data, int w, int h, int orientation) {
        if (viEncoder != null) {
            viEncoder.encodeFrame(data, w, h, data.length, 0);
        }
    }

    /**
     * The anonymous encoder routes each output packet to onEncoderFrame.
     */
    public VideoHardEncoded(int width, int height, IVideoCoreInterface videoCoreInterface) {
        iVideoCoreInterface = videoCoreInterface;
        viEncoder = new ViEncoder() {
            @Override
            public void onEncode(byte[] data, int offset, int size, int format, int width, int height) {
                onEncoderFrame(data, offset, size, format, width, height);
            }
        };
    }

    public void start() {
        viEncoder.start();
    }

    public void setBitRate(int bitrate) {
        if (viEncoder != null) {
            viEncoder.setBitRate(bitrate);
        }
    }

    public void setFps(int fps) {
        if(viEncoder!= null) {
            viEncoder.setFps(fps);
        }
    }

    /**
     * Header bytes of the last parameter-set packet, rebuilt on each one and cleared by release.
     */
    private byte configBuf[];

    private void onEncoderFrame(byte[] encoderBuf, int offset, int size,
                                int encoderType, int width, int height) {
        VideoParam vp = new VideoParam();
        vp.width = width;
        vp.height = height;
        vp.fmt = 2002;//编码视频
        vp.fps = 15;
        vp.bitCount = 125*1000;

        // H264起始码长度
        int nal = 0;
        // Start code length: 00 00 00 01 gives 4, 00 00 01 gives 3, anything else 0.
        if (encoderBuf[0] == 0 && encoderBuf[1] == 0) {
            if (encoderBuf[2] == 0 && encoderBuf[3] == 1) {
                nal = 4;
            } else if (encoderBuf[2] == 1) {
                nal = 3;
            }
        }

        // Unrecognised data discards output other than SPS/PPS until the next IDR frame (type 5),
        // so the decoder never sees a frame without its reference.
        if (nal == 0) {
            GenseeLog.w(TAG, "onFrame UC_PIX_FMT_H264_KEY fileter not 264 data");
            bNeedIFrame = true;
            return;
        }

        // The low five bits of the byte after the start code are the NAL type, e.g. 0x67 & 0x1F =
        // 7 (SPS) and 0x65 & 0x1F = 5 (IDR).
        int nalType = encoderBuf[nal] & 0x1F;

        if (bNeedIFrame && nalType != 5 && nalType != 7 && nalType != 8) {
            return;
        }
        if (nalType == 5) {
            bNeedIFrame = false;
        }

        switch (nalType) {
            case 7:// sps / pps
            case 8:{
                byte data[] = null;
                    configBuf = null;
                    // Scans for the next start code of the same length; further SPS or PPS units
                    // are stepped over, and the first other unit splits the packet: bytes before
                    // its start code become configBuf, and everything from that start code up to
                    // size becomes data.
                    for (int i = nal; i < encoderBuf.length - nal; i++) {
                        if (encoderBuf[i] == 0 && encoderBuf[i + 1] == 0 &&
                                ((nal == 4 && encoderBuf[i + 2] == 0 && encoderBuf[i + 3] == 1) ||
                                        (nal == 3 && encoderBuf[i + 2] == 1))) {

                            int nalOffset = i + nal;
                            int type = encoderBuf[nalOffset] & 0x1F;
                            if (type == 7 || type == 8) {
                                i = nalOffset;
                                continue;
                            } else {
                                if (configBuf == null) {
                                    configBuf = new byte[i];
                                    System.arraycopy(encoderBuf, 0, configBuf, 0, i);
                                }

                                data = new byte[size - i];
                                System.arraycopy(encoderBuf, i, data, 0, size - i);
                                break;
                            }
                        }
                    }

                // With no other unit found, the whole packet is the config.
                if(configBuf == null) {
                    configBuf = encoderBuf;
                }
                if (configBuf != null) {
                    vp.fmt = 2000;
                    if (mOnVideoHardEncodeDataCallback != null) {
                        mOnVideoHardEncodeDataCallback.onVideoHardEncodeData(configBuf, vp);
                    } else {
                        // 本地视频
                        if (mDataCallbackFormLocalView != null) {
                            byte[] d = new byte[configBuf.length];
                            System.arraycopy(configBuf, 0, d, 0, configBuf.length);
                            mDataCallbackFormLocalView.onVideoHardEncodeData(d, vp);
                        }

                        if (iVideoCoreInterface != null) {
                            iVideoCoreInterface.sendVideoData(configBuf, vp);
                        }
                    }
                }
                // The split-off slice is handled recursively, so an SPS+PPS+IDR packet delivers
                // the config first, then the IDR.
                if(data != null) {
                    onEncoderFrame(data, 0, data.length, encoderType, width, height);
                }
                break;
            }

            // Falls through to case 1 so both slice types share delivery; fmt stays 2001 because
            // the reassignment below runs only for type 1.
            case 5: {
                vp.fmt = 2001;//I帧视频
            }
            case 1: {

                if (nalType == 1) {
                    vp.fmt = 2002;//普通视频
                }

                if (mOnVideoHardEncodeDataCallback != null) {
                    mOnVideoHardEncodeDataCallback.onVideoHardEncodeData(encoderBuf, vp);
                } else {
                    // 本地视频
                    if (mDataCallbackFormLocalView != null) {
                        byte[] d = new byte[encoderBuf.length];
                        System.arraycopy(encoderBuf, 0, d, 0, encoderBuf.length);
                        mDataCallbackFormLocalView.onVideoHardEncodeData(d, vp);
                    }
                    if (iVideoCoreInterface != null) {
                        iVideoCoreInterface.sendVideoData(encoderBuf, vp);
                    }
                }
                break;
            }

            // Any other NAL type is dropped and also starts the wait for an IDR.
            default:
                GenseeLog.w(TAG, "onFrame UC_PIX_FMT_H264_KEY fileter non data flag = " + encoderType
                        + " pixFMT = " + vp.fmt
                        + " width = " + width + " height = " + height);

                bNeedIFrame = true;
                return;
        }
    }

    /**
     * viEncoder is released, but the reference stays set.
     */
    public void release() {
        if (viEncoder != null) {
            // 释放编码器
            viEncoder.release();
        }
        configBuf = null;
    }

    /**
     * Sets the override that takes all output and bypasses both the local-view copy and the core;
     * setHardEncodeDataCallback below sets the local-view copy, which VideoCapture uses.
     */
    public void setOnVideoHardEncodeDataCallback(OnVideoHardEncodeDataCallback onVideoHardEncodeDataCallback) {
        mOnVideoHardEncodeDataCallback = onVideoHardEncodeDataCallback;
    }

    public void setHardEncodeDataCallback(OnVideoHardEncodeDataCallback callback) {
        mDataCallbackFormLocalView = callback;
    }

    public void setVideoCore(IVideoCoreInterface videoCore) {
        iVideoCoreInterface = videoCore;
    }

    /**
     * Relies on viEncoder, which the constructor always assigns.
     */
    public void forceKeyFrame() {
        viEncoder.forceKeyFrame();
    }
}
