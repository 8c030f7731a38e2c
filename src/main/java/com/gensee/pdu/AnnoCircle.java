/*
 * Ellipse annotation that fits inside the box spanned by its first two points. Its hit test
 * accepts points near the outline, not inside it.
 */
package com.gensee.pdu;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * 椭圆，内切于前两个点为对角的矩形
 */
public class AnnoCircle extends AnnoShape {

    @Override
    public void draw(Canvas canvas, Matrix matrix) {
        RectF r = bounds();
        if (r != null) {
            // bounds() returns a new rectangle each call, so mapping it into view coordinates here
            // does not touch the stored points.
            matrix.mapRect(r);
            canvas.drawOval(r, strokePaint(matrix));
        }
    }

    @Override
    public boolean contain(float x, float y) {
        RectF r = bounds();
        // A flat box has no usable ellipse and would divide by zero below.
        if (r == null || r.width() == 0 || r.height() == 0) {
            return false;
        }
        float t = hitTolerance();
        // Normalises the point so that the ellipse becomes the unit circle; d equal to 1 means the
        // point lies on the outline.
        float dx = (x - r.centerX()) / (r.width() / 2), dy = (y - r.centerY()) / (r.height() / 2);
        double d = Math.sqrt(dx * dx + dy * dy);
        // The gap from the outline is scaled back by half the shorter axis. With a 100×50 box,
        // linesize 2 and a tolerance of 7: (100,25) gives d=1 and hits, while the centre gives
        // 1×25 = 25 > 7 and misses.
        return Math.abs(d - 1) * Math.min(r.width(), r.height()) / 2 <= t;
    }
}
