/*
 * Callback that reports where a document page sits inside a view of the given size.
 */
package com.gensee.pdu;

import android.graphics.RectF;

/**
 * 文档页在视图中的边界回调
 */
public interface IGSDocZoom {
    void onDocBound(RectF bound, int viewWidth, int viewHeight);
}
