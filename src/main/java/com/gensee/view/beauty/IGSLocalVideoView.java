package com.gensee.view.beauty;

import com.gensee.view.ILocalVideoView;

/**
 * Local camera view with beauty processing; the type picks the render view behind it.
 */
public interface IGSLocalVideoView extends ILocalVideoView {
    /**
     * Chooses between the TextureView and GLSurfaceView renderers.
     */
    void setGSLocalVideoViewType(IGSLocalVideoViewType type);
}
