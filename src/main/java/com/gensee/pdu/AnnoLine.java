/*
 * Straight line between the first two points. Its hit test uses distance to that segment with the
 * shared tolerance.
 */
package com.gensee.pdu;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * 直线，前两个点为起点和终点
 */
public class AnnoLine extends AnnoShape {

    @Override
    public void draw(Canvas canvas, Matrix matrix) {
        float[] p = mapPoints(matrix);
        if (p.length >= 4) {
            canvas.drawLine(p[0], p[1], p[2], p[3], strokePaint(matrix));
        }
    }

    @Override
    public boolean contain(float x, float y) {
        AnnoFPoint[] p = getPoints();
        return p.length >= 2 && distance(x, y, p[0], p[1]) <= hitTolerance();
    }
}
