/*
 * The two render view kinds a local video view can use.
 */
package com.gensee.view.beauty;

public enum IGSLocalVideoViewType {
    TYPE_TEXTUREVIEW,
    TYPE_GLSURFACEVIEW
}
