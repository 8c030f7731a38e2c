package com.gensee.view.beauty;

/**
 * Marks the views a GSLocalVideoView can render into (GSTextureView, GSGlSurfaceView).
 */
public interface IGSLocalVideoViewImp {
}
