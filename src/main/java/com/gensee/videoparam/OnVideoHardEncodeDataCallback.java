package com.gensee.videoparam;

/**
 * Receives each H.264 unit the hardware encoder produces, tagged in param.fmt with 2000 (SPS/PPS),
 * 2001 (key frame) or 2002 (other frame).
 */
public interface OnVideoHardEncodeDataCallback {
    /**
     * Check param.fmt to tell parameter sets from frames.
     */
    void onVideoHardEncodeData(byte[] data, VideoParam param);
}
