/*
 * Wraps ViewPager with two switches, both on by default. One blocks swiping by refusing touch
 * events in both the intercept and handling passes. The other drops scrollTo calls so the scroll
 * offset cannot move.
 */
package com.gensee.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

	private boolean bEnableTouchScroll = true;
	private boolean bEnableScrollTo = true;
	
	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false here and in onInterceptTouchEvent means the pager neither steals
		// gestures from its children nor consumes its own, so drags never change page while
		// children still get touches.
		if (!bEnableTouchScroll) {
			return false;
		}

		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!bEnableTouchScroll) {
			return false;
		}

		return super.onInterceptTouchEvent(ev);
	}

	public boolean isbEnableScroll() {
		return bEnableTouchScroll;
	}

	public void setbEnableScroll(boolean bEnableTouchScroll) {
		this.bEnableTouchScroll = bEnableTouchScroll;
	}

	public boolean isbEnableScrollTo() {
        return bEnableScrollTo;
    }

    public void setbEnableScrollTo(boolean bEnableScrollTo) {
        this.bEnableScrollTo = bEnableScrollTo;
    }
    
    @Override
    public void scrollTo(int x, int y) {
        // ViewPager moves its pages through scrollTo, so with this switch off its own paging calls
        // are dropped too and the visible offset stays put.
        if(bEnableScrollTo) {
            super.scrollTo(x, y);
        }
    }

}
