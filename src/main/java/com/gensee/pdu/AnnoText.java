/*
 * Text annotation placed with its top-left at the first point. linesize serves as the font size in
 * page units, scaled by the view matrix when drawn.
 */
package com.gensee.pdu;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * 文字，第一个点为文字左上角，linesize 为字号（文档坐标）
 */
public class AnnoText extends AnnoShape {
    private String text;

    public AnnoText() {
        // Text starts at 24 units, while other shapes start at line size 2.
        linesize = 24;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix) {
        float[] p = mapPoints(matrix);
        if (p.length < 2 || text == null) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(linesize * matrix.mapRadius(1f));
        // ascent() is negative, so subtracting it moves the baseline below the top-left point and
        // keeps the glyphs below it.
        canvas.drawText(text, p[0], p[1] - paint.ascent(), paint);
    }

    @Override
    public boolean contain(float x, float y) {
        AnnoFPoint[] p = getPoints();
        if (p.length < 1 || text == null) {
            return false;
        }
        // Measured with an unscaled paint because the hit test works in page units. The hit box is
        // the text's measured width by linesize high.
        Paint paint = new Paint();
        paint.setTextSize(linesize);
        return x >= p[0].x && x <= p[0].x + paint.measureText(text) && y >= p[0].y && y <= p[0].y + linesize;
    }
}
