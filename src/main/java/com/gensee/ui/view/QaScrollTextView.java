/*
 * Draws its text as a marquee when the text is wider than the view. initScrollTextView sets the
 * text and colour and arms a restart. The next onDraw then puts the text at the right edge and
 * starts a Timer that posts countTx every 150 ms to shift it left and redraw. Text that fits is
 * drawn without moving at x 0, and close stops the timer.
 */
package com.gensee.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 跑马灯
 */
public class QaScrollTextView extends TextView {
    private Timer timer;

    private float textLength = 0f; //文本长度
    private float tx = 0;  //横平滚动的位置
    private float ty = 0;

    private Paint paint = null;//画笔

    private String text = "";

    /**
     * Set by initScrollTextView so the next onDraw restarts scrolling from the right edge.
     */
    private boolean bInit = false;
    private static final int PER_SCROLL_TIME = 150;
    private static final int SCROLL_TIME = 6000;
    private int perMoveLenght = 0;

    public QaScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initScrollTextView(WindowManager wmManager, String mText, int textColor) {
        paint = getPaint();
        paint.setColor(textColor);

        text = mText;
        bInit = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        perMoveLenght = 0;
        haveScrollTime = 0;
        textLength = paint.measureText(text);
        // Baseline y is the text size plus the top padding.
        ty = getTextSize() + getPaddingTop();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (textLength <= getWidth()) {
            canvas.drawText(text, 0, ty, paint);
        } else {
            if (bInit) {
                tx = getWidth();
                bInit = false;
                // The step spreads text length plus view width over 40 ticks; e.g. (600 + 200) /
                // 40 = 20 px per tick.
                perMoveLenght = (int) (textLength + getWidth()) / (SCROLL_TIME / PER_SCROLL_TIME);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The timer runs on its own thread, so the update is posted to the view's
                        // thread.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                countTx();
                            }
                        });

                    }
                }, PER_SCROLL_TIME, PER_SCROLL_TIME);
            }
            canvas.drawText(text, tx, ty, paint);
        }

        super.onDraw(canvas);
    }

    private int haveScrollTime = 0;

    private void countTx() {
        haveScrollTime += PER_SCROLL_TIME;
        tx -= perMoveLenght;
        invalidate();
        // After 6000 ms (40 ticks) the text restarts from the right edge.
        if (haveScrollTime >= SCROLL_TIME) {
            haveScrollTime = 0;
            tx = getWidth();
        }
    }

    public void close() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
