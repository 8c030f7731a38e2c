/*
 * Rectangle outline spanned by its first two points. Its hit test accepts points within the
 * tolerance of the border, not the inside.
 */
package com.gensee.pdu;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * 矩形，前两个点为对角
 */
public class AnnoRect extends AnnoShape {

    @Override
    public void draw(Canvas canvas, Matrix matrix) {
        RectF r = bounds();
        if (r != null) {
            matrix.mapRect(r);
            canvas.drawRect(r, strokePaint(matrix));
        }
    }

    @Override
    public boolean contain(float x, float y) {
        RectF r = bounds();
        if (r == null) {
            return false;
        }
        float t = hitTolerance();
        RectF outer = new RectF(r.left - t, r.top - t, r.right + t, r.bottom + t);
        RectF inner = new RectF(r.left + t, r.top + t, r.right - t, r.bottom - t);
        // A hit lies inside the box grown by t but not strictly inside the box shrunk by t. For
        // 0..100 with t=7, (50,3) hits and (50,50) does not. If the box is thinner than 2t, the
        // shrunk box is empty and the whole grown box counts.
        return outer.contains(x, y) && !(inner.left < inner.right && inner.top < inner.bottom && inner.contains(x, y));
    }
}
