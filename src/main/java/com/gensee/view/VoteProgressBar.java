/*
 * ProgressBar that recomputes a percentage label on each setProgress call; each constructor
 * prepares a white paint.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class VoteProgressBar extends ProgressBar {

    private Paint paint;
    private String text;

    public VoteProgressBar(Context context) {
        super(context);
        initText();
    }

    public VoteProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initText();
    }

    public VoteProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initText();
    }

    @Override
    public synchronized void setProgress(int progress) {
        // The label is computed before the superclass stores the value, from the raw argument.
        setText(progress);
        super.setProgress(progress);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private void initText() {
        this.paint = new Paint();
        this.paint.setColor(Color.WHITE);
    }

    private void setText(int progress) {
        // Progress as a whole percent of max, truncated, and 0% when max is not positive; e.g. 37
        // of 80 gives 46%.
        this.text = String.valueOf(getMax() > 0 ? (int) (progress * 1.0f / getMax() * 100) : 0) + "%";
    }
}
