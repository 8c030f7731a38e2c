/*
 * Freehand stroke sent in steps. On top of the plain stroke, stepType 2 draws a pen bitmap at the
 * newest point, and the highlight flag makes the line translucent and wider. The bitmap is static
 * and set once for all instances; with no bitmap, only the stroke is drawn.
 */
package com.gensee.pdu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

/**
 * 分步传输的画笔：stepType 1 起笔，2 中间点，3 收笔；收到中间点后到收笔前在笔尖画出画笔图标。
 * 荧光笔为半透明的粗线。
 */
public class AnnoFreepenEx extends AnnoFreepen {
    private static BitmapDrawable freepenExDrawable;
    private boolean highLight;
    private int stepType;

    public static void setFreepenExDrawable(BitmapDrawable drawable) {
        freepenExDrawable = drawable;
    }

    public boolean isHighLight() {
        return highLight;
    }

    public void setHighLight(boolean highLight) {
        this.highLight = highLight;
    }

    public int getStepType() {
        return stepType;
    }

    public void setStepType(int stepType) {
        this.stepType = stepType;
    }

    @Override
    protected Paint strokePaint(Matrix matrix) {
        Paint paint = super.strokePaint(matrix);
        if (highLight) {
            // The alpha replaces the color's own alpha channel, so every highlight stroke is half
            // opaque whatever the chosen color.
            paint.setAlpha(0x80);
            // With linesize 2 at scale 1 the stroke becomes 6 px wide.
            paint.setStrokeWidth(paint.getStrokeWidth() * 3);
        }
        return paint;
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix) {
        super.draw(canvas, matrix);
        if (stepType == 2 && freepenExDrawable != null) {
            Bitmap pen = freepenExDrawable.getBitmap();
            float[] pts = mapPoints(matrix);
            if (pen != null && pts.length >= 2) {
                // 笔尖在图标左下角
                canvas.drawBitmap(pen, pts[pts.length - 2], pts[pts.length - 1] - pen.getHeight(), null);
            }
        }
    }
}
