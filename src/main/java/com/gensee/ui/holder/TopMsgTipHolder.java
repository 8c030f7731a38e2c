/*
 * Shows broadcast chat messages as a scrolling strip at the top and hides the strip when its text
 * finishes scrolling. It listens to RTChatImpl for top messages and to AutoScrollTextView for the
 * end of scrolling. Each broadcast restarts the scroller with the new text and slides the strip
 * down into place. The question row is only styled here, and private messages are ignored.
 */
package com.gensee.ui.holder;

import android.app.Activity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.ui.holder.chat.impl.RTChatImpl;
import com.gensee.ui.view.AutoScrollTextView;
import com.gensee.ui.view.QaScrollTextView;
import com.gensee.utils.ResManager;

public class TopMsgTipHolder extends BaseHolder implements
		RTChatImpl.OnChatTopMsgTipListener, AutoScrollTextView.OnAutoScrollTextViewListener {

	private LinearLayout lySysMsg;
	private AutoScrollTextView tvSysMsg;
	private LinearLayout lyQaMsg;
	private QaScrollTextView tvQaMsg;

	public TopMsgTipHolder(View rootView, Object obj) {
		super(rootView, obj);
	}

	@Override
	protected void initData(Object obj) {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onBraodcastMsg(final String str) {
		// The work is posted so that view updates run through the holder's post. The strip is made
		// visible before the scroller is reset with the new text, the window manager and the
		// content colour.
		post(new Runnable() {
			@Override
			public void run() {
				if (lySysMsg.getVisibility() != View.VISIBLE) {
					lySysMsg.setVisibility(View.VISIBLE);
				}
				tvSysMsg.initScrollTextView(
						((Activity) getContext()).getWindowManager(), str,
						getContext().getResources().getColor(
								ResManager.getColorId("msg_content")));
				enter(lySysMsg);
			}
		});
	}

	/**
	 * Slides the view from one full height above its place down to rest over 1000 ms.
	 */
	private void enter(View view) {
		TranslateAnimation ta = new TranslateAnimation(0, 0,
				-view.getHeight(), 0);
		ta.setDuration(1000);
		view.setAnimation(ta);
		ta.startNow();
	}

	@Override
	public void onPrivateMsg(String str) {
	}

	@Override
	public void scrollClose() {
		// Called by AutoScrollTextView; the strip stays hidden until the next broadcast makes it
		// visible again.
		lySysMsg.setVisibility(View.GONE);
	}

	@Override
	protected void initComp(Object obj) {
		lySysMsg = (LinearLayout) findViewById(ResManager.getId("sys_msg_tip_ly"));
		// A colour resource id is passed to getDrawable, which gives a colour drawable for the row
		// background.
		lySysMsg.setBackgroundDrawable(getContext().getResources()
				.getDrawable(ResManager.getColorId("msg_tip_bg")));

		tvSysMsg = (AutoScrollTextView) findViewById(ResManager
				.getId("sys_msg_content_tv"));
		tvSysMsg.setTextColor(getContext().getResources().getColor(
				ResManager.getColorId("msg_content")));
		tvSysMsg.setOnAutoScrollTextViewListener(this);
		// Starts the scroller with empty text; getContext() must be an Activity for the window
		// manager cast.
		tvSysMsg.initScrollTextView(
				((Activity) getContext()).getWindowManager(), "",
				getContext().getResources().getColor(
						ResManager.getColorId("msg_content")));

		lyQaMsg = (LinearLayout) findViewById(ResManager.getId("qa_msg_tip_ly"));
		lyQaMsg.setBackgroundDrawable(getContext().getResources()
				.getDrawable(ResManager.getColorId("msg_tip_bg")));
		tvQaMsg = (QaScrollTextView) findViewById(ResManager
				.getId("qa_msg_content_tv"));
		tvQaMsg.setTextColor(getContext().getResources().getColor(
				ResManager.getColorId("msg_content")));

		TextView tvTopTipDesc = (TextView) findViewById(ResManager.getId("msg_top_tip_tv"));
		tvTopTipDesc.setTextColor(getContext().getResources().getColor(ResManager.getColorId("msg_other")));
		
		findViewById(ResManager.getId("iv_msg_tip_line")).
			setBackgroundResource(ResManager.getDrawableId("msg_tip_bg"));
		findViewById(ResManager.getId("iv_sys_msg_tip_line")).
			setBackgroundResource(ResManager.getDrawableId("msg_tip_bg"));
	}

}
