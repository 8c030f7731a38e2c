/*
 * Playback video-area bar in which the holder's root view is itself the floating bar, so the
 * inherited show and dismiss methods toggle the whole root. Only title visibility goes to the
 * listener, and clicks are ignored.
 */
package com.gensee.ui.holder.vdbar.vod;

import android.view.View;

public class VodVideoVdBarHolder extends VodVdBar {

	private OnVodVideoVdBarListener mOnVodVideoVdBarListener;
	
	
	public VodVideoVdBarHolder(View rootView, Object data) {
		super(rootView, data);
	}

	public void setOnVodVideoVdBarListener(
			OnVodVideoVdBarListener mOnVodVideoVdBarListener) {
		this.mOnVodVideoVdBarListener = mOnVodVideoVdBarListener;
	}

	@Override
	protected void initData(Object data) {
	}

	@Override
	protected void initComp(Object data) {
		// Replaces the base lookup of R.id.rightBar, so the root view itself serves as rightBar.
		rightBar = rootView;
	}
	
	@Override
	protected void onShowFloatTitle(int vis) {
		if (mOnVodVideoVdBarListener != null) {
			mOnVodVideoVdBarListener.onShowFloatTitle(vis);
		}
	}

	@Override
	public void onClick(View v) {
		
	}
	
	public interface OnVodVideoVdBarListener{
		
		void onShowFloatTitle(int vis);
	}
}
