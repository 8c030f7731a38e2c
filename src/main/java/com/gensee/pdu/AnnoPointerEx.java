/*
 * Draws a laser-pointer annotation as a bitmap centred on its point: the circle bitmap for type 9,
 * the cross bitmap for every other type, both set statically and shared by all instances. When the
 * chosen bitmap is missing or has zero width or height, AnnoPointer's own drawing is used instead.
 */
package com.gensee.pdu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

/**
 * 图片激光笔：类型 9 用圆点图，其它（17）用十字图；图片不可用时画默认的激光笔
 */
public class AnnoPointerEx extends AnnoPointer {
    private static BitmapDrawable pointerCircleDrawable;
    private static BitmapDrawable pointerCrossDrawable;

    public AnnoPointerEx() {
        // New instances start as the circle type.
        setType(9);
    }

    public static void setPointerCircleDrawable(BitmapDrawable drawable) {
        pointerCircleDrawable = drawable;
    }

    public static void setPointerCrossDrawable(BitmapDrawable drawable) {
        pointerCrossDrawable = drawable;
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix) {
        BitmapDrawable drawable = type == 9 ? pointerCircleDrawable : pointerCrossDrawable;
        Bitmap bitmap = drawable == null ? null : drawable.getBitmap();
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            drawCrossDrawable(canvas, matrix, drawable);
        } else {
            super.draw(canvas, matrix);
        }
    }

    /**
     * 图片中心对准激光笔位置
     */
    protected void drawCrossDrawable(Canvas canvas, Matrix matrix, BitmapDrawable drawable) {
        // x and y are page coordinates; the matrix maps them to canvas coordinates.
        float[] pt = {x, y};
        matrix.mapPoints(pt);
        Bitmap bitmap = drawable.getBitmap();
        // Integer halving: a 15-pixel-wide bitmap is shifted left by 7.
        canvas.drawBitmap(bitmap, pt[0] - bitmap.getWidth() / 2, pt[1] - bitmap.getHeight() / 2, new Paint());
    }
}
