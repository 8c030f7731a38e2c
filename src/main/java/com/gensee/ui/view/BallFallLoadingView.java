/*
 * Draws three white dots side by side as an endless loading indicator: they take turns dropping
 * below the centre line and falling back from above, fading as they move away from it. Each dot's
 * vertical offset is a float property that an ObjectAnimator chain drives through setHeight1,
 * setHeight2 and setHeight3. The first dot's AnimatorSet is the master: starting it schedules the
 * other two sets a little later, and its end restarts it. Attaching therefore starts the loop and
 * detaching stops it. onMeasure falls back to a minimum square size for wrapped dimensions.
 */
package com.gensee.ui.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

public class BallFallLoadingView extends View {

    /**
     * Base step in milliseconds; the other set lengths and start delays are derived from it.
     */
    private final int duration = 150;
    private AnimatorSet animSet1;
    private AnimatorSet animSet2;
    private AnimatorSet animSet3;
    private ObjectAnimator ball1Anim1;
    private ObjectAnimator ball1Anim2;

    private ObjectAnimator ball1Anim3;
    private ObjectAnimator ball2Anim1;
    private ObjectAnimator ball2Anim2;

    private ObjectAnimator ball3Anim1;
    private ObjectAnimator ball3Anim2;
    private boolean detached;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius of 4 dp converted to pixels; every other size is a multiple of it.
     */
    private float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
    private float maxH;
    private int minimumH;
    private float firstBallHeight;
    private float secondBallHeight;
    private float thirdBallHeight;
    private int centerY;
    private int minimumW;

    public BallFallLoadingView(Context context) {
        super(context);
        // Ten radii fit the drawing in both directions. Dots sit 4 radii either side of centre, so
        // their outer edges span 10 radii across. A travel of 4 radii plus the dot's own radius
        // spans 10 radii top to bottom.
        minimumH = (int) (radius * 10);
        minimumW = minimumH;
        setMinimumHeight(minimumH);
        setMinimumWidth(minimumW);
        init();
    }

    public BallFallLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        minimumH = (int) (radius * 10);
        minimumW = minimumH;
        setMinimumHeight(minimumH);
        setMinimumWidth(minimumW);
        init();
    }

    public BallFallLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        minimumH = (int) (radius * 10);
        minimumW = minimumH;
        setMinimumHeight(minimumH);
        setMinimumWidth(minimumW);
        init();
    }

    private void init() {
        maxH = radius * 4;
        animSet1 = new AnimatorSet();
        // Property names must match the setters setHeight1, setHeight2 and setHeight3, which
        // ObjectAnimator finds by reflection. Positive offsets move a dot down: it drops from
        // centre to maxH, jumps to -maxH and falls back to centre.
        ball1Anim1 = ObjectAnimator.ofFloat(this, "height1", 0, maxH);
        ball1Anim1.setDuration(duration);
        ball1Anim2 = ObjectAnimator.ofFloat(this, "height1", -maxH, 0);
        ball1Anim2.setDuration(duration);
        // This 600 ms hold from 0 to 0 keeps the dot still but still calls setHeight1 every frame.
        // That call repaints the view while dots two and three move, since their setters do not
        // invalidate. The whole cycle is 150 + 150 + 600 = 900 ms.
        ball1Anim3 = ObjectAnimator.ofFloat(this, "height1", 0, 0);
        ball1Anim3.setDuration(duration * 4);

        animSet1.setInterpolator(new LinearInterpolator());

        animSet1.playSequentially(ball1Anim1, ball1Anim2, ball1Anim3);


        animSet1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Dot two starts 75 ms and dot three 150 ms after dot one. Each of their sets
                // lasts 200 + 200 = 400 ms, so they finish at 475 and 550 ms, inside dot one's 900
                // ms cycle.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animSet2.start();
                    }
                }, duration / 2);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animSet3.start();
                    }
                }, duration);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restarting from onAnimationEnd makes the loop endless while attached; end() in
                // onDetachedFromWindow triggers this too, so the restart is skipped when detached.
                if (!detached) {
                    animSet1.start();
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animSet2 = new AnimatorSet();
        ball2Anim1 = ObjectAnimator.ofFloat(this, "height2", 0, maxH);
        ball2Anim1.setDuration(duration + duration / 3);
        ball2Anim2 = ObjectAnimator.ofFloat(this, "height2", -maxH, 0);
        ball2Anim2.setDuration(duration + duration / 3);

        animSet2.setInterpolator(new LinearInterpolator());

        animSet2.playSequentially(ball2Anim1, ball2Anim2);


        animSet3 = new AnimatorSet();
        ball3Anim1 = ObjectAnimator.ofFloat(this, "height3", 0, maxH);
        ball3Anim1.setDuration(duration + duration / 3);
        ball3Anim2 = ObjectAnimator.ofFloat(this, "height3", -maxH, 0);
        ball3Anim2.setDuration(duration + duration / 3);

        animSet3.setInterpolator(new LinearInterpolator());

        animSet3.playSequentially(ball3Anim1, ball3Anim2);

        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.WHITE);
        centerY = getHeight() / 2;
        // Opacity falls linearly with distance from centre: 255 at offset 0, about 127 at half of
        // maxH, and 0 at plus or minus maxH.
        paint.setAlpha((int) (255 * (1 - Math.abs(firstBallHeight) / maxH)));
        canvas.drawCircle(getWidth() / 2 - radius * 4, centerY + firstBallHeight, radius, paint);
        paint.setAlpha((int) (255 * (1 - Math.abs(secondBallHeight) / maxH)));
        canvas.drawCircle(getWidth() / 2, centerY + secondBallHeight, radius, paint);
        paint.setAlpha((int) (255 * (1 - Math.abs(thirdBallHeight) / maxH)));
        canvas.drawCircle(getWidth() / 2 + radius * 4, centerY + thirdBallHeight, radius, paint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
        animSet1.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
        animSet1.end();
    }

    public void setHeight1(float firstBallHeight) {
        this.firstBallHeight = firstBallHeight;
        invalidate();
    }

    /**
     * Does not invalidate; the change appears on the next repaint that setHeight1 triggers.
     */
    public void setHeight2(float secondBallHeight) {
        this.secondBallHeight = secondBallHeight;
    }

    public void setHeight3(float thirdBallHeight) {
        this.thirdBallHeight = thirdBallHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int valueWidth = MeasureSpec.getSize(widthMeasureSpec);

        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int valueHeight = MeasureSpec.getSize(heightMeasureSpec);

        int minimumWidth = minimumW;
        int minimumHeight = minimumH;
        // The size from super.onMeasure is kept unless a dimension is WRAP_CONTENT, in which case
        // the minimum replaces it on that axis. getLayoutParams() is dereferenced, so the view
        // must have layout params when measured.
        if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(minimumWidth, minimumHeight);
        } else if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(minimumWidth, valueHeight);
        } else if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(valueWidth, minimumHeight);
        }
    }
}
