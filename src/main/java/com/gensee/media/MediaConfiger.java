package com.gensee.media;

/**
 * Capture and encoder settings shared by every capture: preview-only mode keeps camera frames out
 * of the send queue, and an I-frame interval of 0 leaves the encoder's default of 5 seconds.
 */
public class MediaConfiger {
    private static final MediaConfiger configer = new MediaConfiger();

    private boolean onlyPreview;
    private int iframeInterval;

    /**
     * Created when the class loads, so every caller on every thread gets the same instance.
     */
    public static MediaConfiger getConfiger() {
        return configer;
    }

    public boolean isOnlyPreview() {
        return onlyPreview;
    }

    public int getIframeInterval() {
        return iframeInterval;
    }
}
