package com.gensee.media;

/**
 * Told the size of each frame ViDecoder has decoded; data is null because the picture goes to the
 * decoder's Surface.
 */
public interface OnVideoDecodeListener {
    /**
     * Called from ViDecoder.decode while it holds its lock; width and height are in pixels.
     */
    void onDecodeData(byte[] data, int width, int height);
}
