/*
 * Supplies a Canvas for software rendering: lock, draw, then unlock to post the frame.
 */
package com.gensee.media;

import android.content.Context;
import android.graphics.Canvas;

/**
 * 软件渲染的画布来源（TextureView、SurfaceView）
 */
public interface ISurfaceHolder {

    Canvas lockCanvas();

    void unlockCanvasAndPost(Canvas canvas);

    Context getContext();
}
