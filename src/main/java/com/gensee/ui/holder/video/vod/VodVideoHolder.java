/*
 * Manages the VOD video area: it shows the GSVideoView and a no-video tip, and connects the play
 * bar, a floating button bar built on rightRl, and a touch holder on touch_rl. Player callbacks
 * toggle the tip. Touch gestures become float-button, full-screen and seek calls, and play-bar
 * tracking is forwarded to the touch holder. setVodVideoPlayBarHolder must run before the
 * float-button methods, and initVodVideoTouchHolder before the time and tracking methods, since
 * those fields are used without null checks.
 */
package com.gensee.ui.holder.video.vod;

import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.core.VodPlayerImp;
import com.gensee.ui.VodActivity;
import com.gensee.ui.holder.IVDClickListener;
import com.gensee.ui.holder.vdbar.vod.VodVideoVdBarHolder;
import com.gensee.ui.holder.video.AbstractVideoHolder;
import com.gensee.utils.GenseeLog;
import com.gensee.view.GSVideoView;
import com.gensee.wentao.R;

import java.util.Calendar;

public class VodVideoHolder extends AbstractVideoHolder implements
		VodVideoVdBarHolder.OnVodVideoVdBarListener, VodPlayerImp.OnVodVideoListener,
		VodVideoViewTouchHolder.OnVodVideoViewTouchListener,
		VodVideoPlayBarHolder.OnVodVideoPlayTouchListener {

	protected static final String TAG = "VodVideoHolder";
	private GSVideoView mGsVideoView;
	private VodVideoPlayBarHolder mVodVideoPlayBarHolder;
	private VodVideoViewTouchHolder mVideoViewTouchHolder;
	private VodVideoVdBarHolder mVodVideoVdBarHolder;
	private IVDClickListener listener;
	private RelativeLayout rlNoVideoTip;

	public VodVideoHolder(View rootView, Object baseData) {
		super(rootView, baseData);
	}

	@Override
	public void setVDListener(IVDClickListener lis) {
		this.listener = lis;
	}

	@Override
	public void showFullScreen() {
		// Replaces the root's layout params with new match-parent ones, so any earlier size,
		// margins or relative rules are dropped.
		this.rootView
				.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT));

	}

	public GSVideoView getVideoView() {
		return mGsVideoView;
	}

	/**
	 * Also creates the float-button bar holder, so each call builds a new one and binds both
	 * listeners to this holder.
	 */
	public void setVodVideoPlayBarHolder(VodVideoPlayBarHolder holder) {
		this.mVodVideoPlayBarHolder = holder;
		this.mVodVideoPlayBarHolder.setOnVodVideoPlayTouchListener(this);

		mVodVideoVdBarHolder = new VodVideoVdBarHolder(
				findViewById(R.id.rightRl), null);
		mVodVideoVdBarHolder.setOnVodVideoVdBarListener(this);
	}

	@Override
	public void showNormalScreen() {

	}

	@Override
	protected void initComp(Object baseData) {
		mGsVideoView = (GSVideoView) findViewById(R.id.videoView);
		rlNoVideoTip = (RelativeLayout) findViewById(R.id.relDef);
	}

	@Override
	protected void initData(Object baseData) {

	}

	/**
	 * The touch holder reports to this object and becomes the touch listener of touch_rl inside
	 * the given container.
	 */
	public void initVodVideoTouchHolder(View continer) {
		mVideoViewTouchHolder = new VodVideoViewTouchHolder(continer, null);
		mVideoViewTouchHolder.setOnVideoViewTouchListener(this);
		continer.findViewById(R.id.touch_rl).setOnTouchListener(mVideoViewTouchHolder);

	}

	@Override
	public void onClick(View arg0) {
	}

	@Override
	public void onVideoStart() {
		// The tip is hidden once video starts and shown again when the player initialises; both
		// changes are queued through post instead of running inside the callback.
		post(new Runnable() {

			@Override
			public void run() {
				GenseeLog.d(TAG, "onVideoStart");
				rlNoVideoTip.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onVodInitPlayer() {
		post(new Runnable() {

			@Override
			public void run() {
				GenseeLog.d(TAG, "onVodInitPlayer");
				rlNoVideoTip.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void delayDismissFloatBottomBtns() {
	}

	@Override
	public void delayDismissFloatBtns() {
		mVodVideoVdBarHolder.delayDismissFloatBtns();
	}

	@Override
	public void continueShowBottomBtns() {

	}

	@Override
	public void continueShowBtn() {
		mVodVideoVdBarHolder.continueShowBtn();
	}

	@Override
	public void dismissOwnBtn() {
		mVodVideoVdBarHolder.dismissOwnBtn();
	}

	@Override
	public void show(boolean bShow) {
		// Besides the base visibility, the video view itself is shown or removed from layout.
		super.show(bShow);
		mGsVideoView.setVisibility(bShow ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onShowFloatTitle(int type) {
		if (listener != null) {
			listener.onFloatBtnShow(1, type);
		}
	}

	@Override
	public void dismisssFloatBtns() {
		mVodVideoVdBarHolder.dismisssFloatBtns();
	}

	@Override
	public boolean isTouch() {
		// Requires the context to be a VodActivity. For example uiMode 1 returns false, while 0, 2
		// and 3 return true.
		int uiMode = ((VodActivity) getContext()).getUIMode();
		// gestures are disabled when flag 1 is set without flag 2
		if ((uiMode & 1) == 1
				&& (uiMode & 2) != 2) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onVideoViewSingleClick() {

		mVodVideoVdBarHolder.showFloatBtns();
		((VodActivity) getContext()).dismissDocFloatButtons();
	}

	@Override
	public void onVideoViewDoubleClick() { 
		// Shares nLastTime with the float-button bar, so a full-screen switch happens at most once
		// per 500 ms; a double tap 300 ms after the last accepted one is ignored. listener must
		// have been set by setVDListener.
		long now = Calendar.getInstance().getTimeInMillis();
		if ((now - mVodVideoVdBarHolder.nLastTime) >= 500L) {
				listener.onSwitchToFull(1);
			mVodVideoVdBarHolder.nLastTime = now;
		}
		
	}

	@Override
	public void onVodSeekTouchRate(double rate) {
		// Seek callbacks are dropped while no play bar holder is set.
		if (mVodVideoPlayBarHolder != null) {
			mVodVideoPlayBarHolder.onVodSeekTouchRate(rate);
		}
	}

	@Override
	public void onVodSeekTouchBegin() {
		if (mVodVideoPlayBarHolder != null) {
			mVodVideoPlayBarHolder.onVodSeekTouchBegin();
		}
	}

	@Override
	public void onVodSeekTouchEnd() {
		if (mVodVideoPlayBarHolder != null) {
			mVodVideoPlayBarHolder.onVodSeekTouchEnd();
		}

	}

	@Override
	public void onVodVideoPlayTime(String playPosition, String playTotal) {
		mVideoViewTouchHolder.onVodVideoPlayTime(playPosition, playTotal);
	}

	@Override
	public void onStartTrackingTouch() {

		mVideoViewTouchHolder.onStartTrackingTouch();
	}

	@Override
	public void onStopTrackingTouch() {
		mVideoViewTouchHolder.onStopTrackingTouch();
	}

	@Override
	public void onStartTrackingDirection(boolean needTrackingHorizontal) {
		mVideoViewTouchHolder.onStartTrackingDirection(needTrackingHorizontal);
	}

}
