/*
 * Line with a filled triangular head at its second point, drawn over the plain line.
 */
package com.gensee.pdu;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * 箭头线，箭头在终点
 */
public class AnnoLineEx extends AnnoLine {

    @Override
    public void draw(Canvas canvas, Matrix matrix) {
        super.draw(canvas, matrix);
        float[] p = mapPoints(matrix);
        if (p.length < 4) {
            return;
        }
        Paint paint = strokePaint(matrix);
        // Direction of the line in view space. The two head corners lie len back from the tip at
        // ±30°.
        double angle = Math.atan2(p[3] - p[1], p[2] - p[0]);
        // The head is at least 10 px long and grows with stroke width. Example: width 2 and a
        // rightward line give len 10, with corners about (tip.x-8.66, tip.y±5).
        float len = Math.max(10, paint.getStrokeWidth() * 4);
        Path head = new Path();
        head.moveTo(p[2], p[3]);
        head.lineTo((float) (p[2] - len * Math.cos(angle - Math.PI / 6)), (float) (p[3] - len * Math.sin(angle - Math.PI / 6)));
        head.lineTo((float) (p[2] - len * Math.cos(angle + Math.PI / 6)), (float) (p[3] - len * Math.sin(angle + Math.PI / 6)));
        head.close();
        // The paint is a new copy on each call, so switching it to fill here does not change the
        // line already drawn.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(head, paint);
    }
}
