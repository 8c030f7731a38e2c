/*
 * Runs the floating bar on the playback document view: a right bar holding one full-screen toggle
 * image. A tap on it calls the OnVodVdBarListener and restarts the base class's 3-second
 * auto-dismiss. Title visibility changes from the base class go to the same listener, and both
 * calls are skipped when no listener is set.
 */
package com.gensee.ui.holder.vdbar.vod;

import android.view.View;
import android.widget.ImageView;

import com.gensee.wentao.R;

public class VodDocVdBarHolder extends VodVdBar {

	private ImageView imgFullScreen;
	private OnVodVdBarListener mOnVodVdBarListener;
	
	
	public VodDocVdBarHolder(View rootView, Object data) {
		super(rootView, data);
	}

	public void setOnVodVdBarListener(OnVodVdBarListener mOnVodVdBarListener) {
		this.mOnVodVdBarListener = mOnVodVdBarListener;
	}

	@Override
	protected void initData(Object data) {
	}

	@Override
	protected void initComp(Object data) {
		super.initComp(data);
		rightBar = findViewById(R.id.rightBar);
		// The image is looked up inside rightBar, so the setImageFullScreen methods need initComp
		// to have run first.
		imgFullScreen = (ImageView) rightBar.findViewById(R.id.imgSwitchScreen);
		imgFullScreen.setOnClickListener(this);
	}
	
	@Override
	protected void onShowFloatTitle(int vis) {
		if (mOnVodVdBarListener != null) {
			mOnVodVdBarListener.onShowFloatTitle(vis);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imgSwitchScreen) {
			if (mOnVodVdBarListener != null) {
				mOnVodVdBarListener.onSwitchToFullScreen();
			}
			// Restarts the countdown so the bar stays up for 3 seconds after the tap.
			delayDismissFloatBtns();
		}
	}
	
	public void setImageFullScreenSelect(boolean select){
		imgFullScreen.setSelected(select);
	}
	
	public void setImageFullScreenVisibility(boolean isVisibility){
		// INVISIBLE keeps the button's layout space, unlike GONE.
		imgFullScreen.setVisibility(isVisibility ? View.VISIBLE : View.INVISIBLE);
	}
	
	public interface OnVodVdBarListener{
		
		/** 切换全屏 */
		void onSwitchToFullScreen();
		
		void onShowFloatTitle(int vis);
	}
}
