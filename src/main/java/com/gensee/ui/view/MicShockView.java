/*
 * Draws five bars of rising height across the padded width and colors the leftmost ones according
 * to the set percentage. setPercent clamps its input to 0..100 and release resets it to zero, and
 * each posts a redraw.
 */
package com.gensee.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 麦克风音量跳动条：按百分比点亮由低到高的竖条
 */
public class MicShockView extends View {
    private static final int BAR_COUNT = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int percent;

    public MicShockView(Context context) {
        super(context);
    }

    public MicShockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPercent(int percent) {
        this.percent = Math.max(0, Math.min(100, percent));
        // postInvalidate allows this to be called from a non-UI thread.
        postInvalidate();
    }

    public void release() {
        percent = 0;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float slot = (float) w / BAR_COUNT;
        // Rounds up, so any nonzero level lights at least one bar. A value of 1 gives (5 + 99) /
        // 100 = 1, 20 gives 1, 21 gives 2, and 100 gives 5.
        int lit = (percent * BAR_COUNT + 99) / 100;
        for (int i = 0; i < BAR_COUNT; i++) {
            paint.setColor(i < lit ? Color.parseColor("#28b28b") : Color.parseColor("#66ffffff"));
            // Each slot is one fifth of the width, and the bar fills its middle half, starting a
            // quarter slot in. Bar i is (i + 1) / 5 of h tall, anchored to the bottom padding.
            float left = getPaddingLeft() + i * slot + slot / 4;
            float barH = h * (i + 1) / (float) BAR_COUNT;
            canvas.drawRect(left, getPaddingTop() + h - barH, left + slot / 2, getPaddingTop() + h, paint);
        }
    }
}
