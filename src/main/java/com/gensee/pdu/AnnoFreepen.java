/*
 * Freehand stroke drawn as one path through all its points in order. The hit test measures
 * distance to each segment between neighbouring points.
 */
package com.gensee.pdu;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;

/**
 * 自由画笔
 */
public class AnnoFreepen extends AnnoShape {

    @Override
    public void draw(Canvas canvas, Matrix matrix) {
        // Points come back flattened as x,y pairs, so fewer than 2 values means there is no point
        // yet.
        float[] pts = mapPoints(matrix);
        if (pts.length < 2) {
            return;
        }
        Path path = new Path();
        path.moveTo(pts[0], pts[1]);
        if (pts.length == 2) {
            // A single tap gives just one point; a 0.1-unit segment lets the round cap leave a
            // visible dot.
            path.lineTo(pts[0] + 0.1f, pts[1]);
        }
        for (int i = 2; i < pts.length; i += 2) {
            path.lineTo(pts[i], pts[i + 1]);
        }
        canvas.drawPath(path, strokePaint(matrix));
    }

    @Override
    public boolean contain(float x, float y) {
        AnnoFPoint[] pts = getPoints();
        for (int i = 0; i < pts.length; i++) {
            // The last index is paired with itself, so a one-point stroke is tested by distance to
            // that point. An empty stroke never hits.
            if (distance(x, y, pts[i], pts[Math.min(i + 1, pts.length - 1)]) <= hitTolerance()) {
                return true;
            }
        }
        return false;
    }
}
