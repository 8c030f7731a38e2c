/*
 * Base class for playback floating bars, managing a single right bar with slide animations and a
 * 3000 ms auto-dismiss through one reused Runnable. rightBar's tag is set to 1 whenever the bar is
 * shown through showFloatBtns or continueShowBtn, and to 0 when dismisss hides it. Subclasses
 * supply onShowFloatTitle, which is called on every show but only on hides that actually change
 * visibility. initComp must run before the other methods.
 */
package com.gensee.ui.holder.vdbar.vod;

import android.view.View;

import com.gensee.ui.holder.BaseHolder;
import com.gensee.ui.holder.IVDClickListener;
import com.gensee.utils.AnimationUtils;
import com.gensee.wentao.R;

import java.util.Calendar;

public abstract class VodVdBar extends BaseHolder {

	protected View rightBar;

	protected IVDClickListener listener;

	public long nLastTime = 0L;

	public final int DOUBLE_CLICK_TIME_INTERVAL = 500; // 双击间隔

	public VodVdBar(View rootView, Object data) {
		super(rootView, data);

		nLastTime = Calendar.getInstance().getTimeInMillis();
	}

	protected void initComp(Object data) {
		rightBar = findViewById(R.id.rightBar);
	}
	
	protected abstract void onShowFloatTitle(int vis);

	public void setVDListener(IVDClickListener l) {
		listener = l;
	}

	public void showFloatBtns() {
		initDismissRunnable();
		removeCallbacks(disFloatBtnRun);
		// Acts as a toggle: a visible bar is dismissed now, a hidden one is shown and scheduled to
		// hide after 3 seconds.
		if (rightBar.getVisibility() == View.VISIBLE) {
			dismisssFloatBtns();
		} else {
			rightBar.setTag(1);
			showFloat();
			postDelayed(disFloatBtnRun, 3000);
		}
	}

	

	public void continueShowBtn() {
		initDismissRunnable();
		removeCallbacks(disFloatBtnRun);
		rightBar.setTag(1);
		showFloat();
	}

	protected void showFloat() {
		if (rightBar.getVisibility() != View.VISIBLE) {
			rightBar.setVisibility(View.VISIBLE);
			if (rightBar.getWidth() > 0) {
				AnimationUtils.enterRight2Left(rightBar);
			}
		}
		onShowFloatTitle(View.VISIBLE);
	}

	public void delayDismissFloatBtns() {
		initDismissRunnable();
		removeCallbacks(disFloatBtnRun);
		postDelayed(disFloatBtnRun, 3000);
	}

	public void dismisssFloatBtns() {
		if (rightBar.getVisibility() != View.GONE) {
			// The tag is cleared only on this path; dismissOwnBtn leaves it unchanged.
			rightBar.setTag(0);
			if (rightBar.getWidth() > 0) {
				AnimationUtils.enterLeft2Right(rightBar);
			} else {
				rightBar.setVisibility(View.GONE);
			}
			// The title callback sits inside the guard, so hiding an already GONE bar makes no
			// callback.
			onShowFloatTitle(View.GONE);
		}
	}

	/**
	 * Cancels the timer and hides at once, with no animation, no tag change and no title callback.
	 */
	public void dismissOwnBtn() {
		removeCallbacks(disFloatBtnRun);
		rightBar.setVisibility(View.GONE);
	}

	private void initDismissRunnable() {
		// One instance is kept so that removeCallbacks can match earlier posts.
		if (disFloatBtnRun == null) {
			disFloatBtnRun = new Runnable() {

				@Override
				public void run() {
					VodVdBar.this.dismisssFloatBtns();
				}
			};
		}
	}

	private Runnable disFloatBtnRun;

	public IVDClickListener getListener() {
		return listener;
	}

}
