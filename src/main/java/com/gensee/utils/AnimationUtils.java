/*
 * Slides a view in or out along one axis over 300 ms, with offsets measured in multiples of the
 * view's own size. Every public helper only picks start and end offsets for one shared routine:
 * entries show the view, and exits end with it GONE.
 */
package com.gensee.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 浮动栏的进出动画；退出动画结束时视图为GONE
 */
public class AnimationUtils {
    private static final long DURATION = 300;

    private static void animate(final View view, float fromX, float toX, float fromY, float toY, final boolean show) {
        if (view == null) {
            return;
        }
        // RELATIVE_TO_SELF makes 1 mean one full own width or height. So fromX 1 to 0 starts one
        // width to the right, and fromY -1 starts one height above.
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        anim.setDuration(DURATION);
        // Entry sets VISIBLE before starting so the view is drawn for the whole slide. Exit waits
        // for onAnimationEnd, since hiding earlier would cut the slide off.
        if (show) {
            view.setVisibility(View.VISIBLE);
        } else {
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        view.startAnimation(anim);
        // If the view holds no animation after startAnimation, exit hides it at once instead of
        // waiting for onAnimationEnd.
        if (!show && view.getAnimation() == null) {
            view.setVisibility(View.GONE);
        }
    }

    /** 从右侧进入 */
    public static void enterRight2Left(View view) {
        animate(view, 1, 0, 0, 0, true);
    }

    public static void enterRight2LeftVisible(View view) {
        enterRight2Left(view);
    }

    /** 向右侧退出 */
    public static void enterLeft2Right(View view) {
        animate(view, 0, 1, 0, 0, false);
    }

    public static void enterLeft2RightGone(View view) {
        enterLeft2Right(view);
    }

    /** 从底部进入 */
    public static void fromBottomToUp(View view) {
        animate(view, 0, 0, 1, 0, true);
    }

    /** 向底部退出 */
    public static void fromUpToBottom(View view) {
        animate(view, 0, 0, 0, 1, false);
    }

    /** 从顶部进入 */
    public static void enterUp2Bottom(View view) {
        animate(view, 0, 0, -1, 0, true);
    }

    /** 向顶部退出 */
    public static void enterBottom2Up(View view) {
        animate(view, 0, 0, 0, -1, false);
    }
}
