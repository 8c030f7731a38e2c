/*
 * Scrolls one line of text leftward across the view on a timer and reports through a listener when
 * it is done. initScrollTextView sets the text and colour, resets the position and starts a
 * java.util.Timer. After a 2000 ms delay, each 25 ms tick is posted to the UI thread, where
 * countTx shifts the text. onDraw supplies the step size on the first draw after each init.
 * Detaching pauses the timer and reattaching resumes it.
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

public class AutoScrollTextView extends TextView {
    private float textLength = 0f;// 文本长度
    private float tx = 0f;
    private float ty = 0f;
    private Paint paint = null;// 绘图样式
    private String text = "";// 文本内容
    private boolean bInit = false;

    private float perMoveLenght = 0;
    private Timer timer;
    private boolean bDetachedWhileScrolling = false;
    private static final int SCROLL_TIME = 6000;
    private int haveScrollTime = 0;

    private static final int PER_SCROLL_TIME = 25;
    private int nScrollCount = 0;
    private int nTimerCount = 0;
    private int nWidth = 0;

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private OnAutoScrollTextViewListener onAutoScrollTextViewListener;

    public void setOnAutoScrollTextViewListener(
            OnAutoScrollTextViewListener onAutoScrollTextViewListener) {
        this.onAutoScrollTextViewListener = onAutoScrollTextViewListener;
    }

    /**
     * An empty string is ignored and leaves any running scroll untouched, and the WindowManager
     * argument is not read. A running timer is cancelled before the new one starts, so repeated
     * calls do not stack timers.
     */
    public void initScrollTextView(WindowManager wm, String text, int color) {
        if ("".equals(text))
            return;
        paint = getPaint();// 获得画笔对象
        paint.setColor(color);
        this.text = text;
        bInit = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        perMoveLenght = 0;
        haveScrollTime = 0;
        nScrollCount = 0;
        textLength = paint.measureText(text);
        // drawText places text by its baseline, so the text size below the top padding serves as
        // the baseline.
        ty = getTextSize() + getPaddingTop();
        nTimerCount = 0;
        nWidth = 0;
        tx = 0;
        startTimer();
        invalidate();
    }

    private void startTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                post(new Runnable() {

                    @Override
                    public void run() {
                        countTx();
                    }
                });

            }
        }, 2000, PER_SCROLL_TIME);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bInit) {
            nWidth = getWidth();
            bInit = false;
            // The step per 25 ms tick is the width of six digits per second. For example, if
            // "000000" measures 60 px, each tick moves 60 / 1000 * 25 = 1.5 px. Until this first
            // draw runs the step stays 0, so earlier ticks do not move the text.
            perMoveLenght = (paint.measureText("000000") / 1000) * PER_SCROLL_TIME;
        }
        canvas.drawText(text, tx, ty, paint);// 绘制文字
        super.onDraw(canvas);
    }

    // 计算文字移动的位置
    private void countTx() {
        tx -= perMoveLenght;
        nTimerCount++;
        invalidate();

        // The text has fully left the left edge. On the first pass it resets to x 0 and restarts
        // the timer, which waits 2000 ms again. On the second pass it stops and fires scrollClose,
        // so each init scrolls the text twice.
        if (tx + textLength <= 0) {
            nScrollCount++;
            if( nScrollCount >= 2){
                close();
            }else {
                haveScrollTime = 0;
                nTimerCount = 0;
                tx = 0;
                invalidate();
                _close();
                startTimer();
            }

        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (bDetachedWhileScrolling) {
            bDetachedWhileScrolling = false;
            startTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Records whether a scroll was still running, so onAttachedToWindow restarts it from the
        // current x after the 2000 ms delay.
        bDetachedWhileScrolling = timer != null;
        _close();
        super.onDetachedFromWindow();
    }

    private void _close(){
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void close() {
        _close();
        if (null != onAutoScrollTextViewListener)
            onAutoScrollTextViewListener.scrollClose();
    }

    public static interface OnAutoScrollTextViewListener {
        void scrollClose();
    }

}
