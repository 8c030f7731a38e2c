/*
 * Base class for the live-video floating button bars. It toggles a right bar, plus any bottom bar
 * a subclass assigns, with slide animations. A single lazily created Runnable hides the bars 3000
 * ms after they appear. showFloatBtns toggles the bars, continueShowBtn shows them without a
 * timer, and delayDismissFloatBtns restarts the timer. Subclasses react through onShowFloatTitle
 * and onShowFloatBottom, each called with VISIBLE or GONE. initComp must have run first, because
 * rightBar is used without null checks.
 */
package com.gensee.ui.holder.vdbar;

import android.view.View;

import com.gensee.ui.LiveActivity;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.ui.holder.IVDClickListener;
import com.gensee.utils.AnimationUtils;
import com.gensee.utils.ResManager;

import java.util.Calendar;

public abstract class VDBarHolder extends BaseHolder {

	/** 右侧悬浮按钮外框 */
	protected View rightBar;

	/** 底部悬浮按钮外框 */
	protected View bottomBar;

	protected IVDClickListener listener;

	public long nLastTime = 0L;
	public final int DOUBLE_CLICK_TIME_INTERVAL = 500;

	public VDBarHolder(View rootView, Object data) {
		super(rootView, data);

		nLastTime = Calendar.getInstance().getTimeInMillis();
	}

	protected void initComp(Object data) {
		rightBar = findViewById(ResManager.getId("ll_float_right_bar"));
	}

	protected abstract void onShowFloatTitle(int vis);
	protected abstract void onShowFloatBottom(int vis);

	public void setVDListener(IVDClickListener l) {
		listener = l;
	}

	/**
	 * Acts as a toggle: if either bar is showing, both are hidden; otherwise the bars are shown
	 * and a dismissal is scheduled. Any pending dismissal is removed first, so only one is ever
	 * queued.
	 */
	public void showFloatBtns() {
		initDismissRunnable();
		removeCallbacks(disFloatBtnRun);
		if (rightBar.getVisibility() == View.VISIBLE || (bottomBar != null && bottomBar.getVisibility() == View.VISIBLE)) {
			dismisssFloatBtns();
			onShowFloatBottom(View.GONE);
		} else {
			showFloat();
			postDelayed(disFloatBtnRun, 3000);
		}
	}

	public void continueShowBottomBtns() {

	}

	public void continueShowBtn() {
		initDismissRunnable();
		removeCallbacks(disFloatBtnRun);
		showFloat();
	}

	protected void showFloat() {
		LiveActivity activity = (LiveActivity) getContext();
		int uiMode = activity.getUIMode();
		boolean isHideReward = false;
		// Only an odd UI mode (bit 1 set) brings in the right bar; for example uiMode 1 shows it,
		// while 0 or 2 leave it hidden. The title is notified either way.
		if ((uiMode & 1) != 1) {
			isHideReward = true;
		}
		if (rightBar.getVisibility() != View.VISIBLE && !isHideReward) {
			rightBar.setVisibility(View.VISIBLE);
			// A width of 0 means the bar has not been laid out yet, so it is made visible without
			// animating.
			if (rightBar.getWidth() > 0) {
				AnimationUtils.enterRight2Left(rightBar);
			}
		}
		onShowFloatTitle(View.VISIBLE);
	}

	/**
	 * 开始延时消失的过程
	 */
	public void delayDismissFloatBtns() {
		initDismissRunnable();
		removeCallbacks(disFloatBtnRun);
		postDelayed(disFloatBtnRun, 3000);
	}

	public void setFloatBottomBtnsVisible(boolean isShow) {
		// Requires bottomBar, which stays null unless a subclass assigned it.
		bottomBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	public void setFloatRightBtnsVisible(boolean isShow) {
		rightBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	public void showFloatBottomBtns() {
		if (bottomBar != null && bottomBar.getVisibility() != View.VISIBLE) {
			bottomBar.setVisibility(View.VISIBLE);
			if (bottomBar.getWidth() > 0) {
				AnimationUtils.fromBottomToUp(bottomBar);
			}
		}
	}

	/**
	 * 右侧悬浮按钮栏，立即消失。
	 */
	public void dismisssFloatBtns() {
		if (rightBar.getVisibility() != View.GONE) {
			// When laid out, the bar gets the slide-out animation instead of being set GONE here.
			if (rightBar.getWidth() > 0) {
				AnimationUtils.enterLeft2Right(rightBar);
			} else {
				rightBar.setVisibility(View.GONE);
			}
		}
		// The title is notified even if the right bar was already hidden, so subclasses also hide
		// the bottom bar.
		onShowFloatTitle(View.GONE);
	}

	public void delayDismissFloatBottomBtns() {
	}

	/**
	 * 隐藏悬浮按钮框
	 */
	public void dismissOwnBtn() {
		// Cancels the pending dismissal and hides at once, with no animation and no title
		// callback.
		removeCallbacks(disFloatBtnRun);
		rightBar.setVisibility(View.GONE);
	}

	/**
	 * Creates the Runnable only once; reusing the same instance is what lets removeCallbacks
	 * cancel an earlier post.
	 */
	private void initDismissRunnable() {
		if (disFloatBtnRun == null) {
			disFloatBtnRun = new Runnable() {

				@Override
				public void run() {
					VDBarHolder.this.dismisssFloatBtns();
				}
			};
		}
	}

	private Runnable disFloatBtnRun;

	public void removeRunnable() {
		removeCallbacks(disFloatBtnRun);
	}

	public IVDClickListener getListener() {
		return listener;
	}

}
