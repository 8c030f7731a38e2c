/*
 * Drives the floating controls over a live video: a right bar and, when the layout has one, a
 * bottom bar. initComp builds them and wires each button to this class. Clicks go either to the
 * hosting LiveActivity or to an OnVdBarListener. Raise-hand state is mirrored into one HandHolder
 * per bar. The base class calls onShowFloatTitle when it shows or dismisses the bars, and that
 * call decides whether the bottom bar follows. getContext() must be a LiveActivity, and initComp
 * must run before any other method here.
 */
package com.gensee.ui.holder.vdbar;

import android.view.View;
import android.widget.ImageView;

import com.gensee.ui.LiveActivity;
import com.gensee.ui.holder.HandHolder;
import com.gensee.utils.AnimationUtils;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.ResManager;
import com.gensee.wentao.R;

public class ReceiverVDBarHolder extends VDBarHolder implements HandHolder.OnHandHolderListener {

	
	/**
	 * Created in initComp, so it stays null until then; callers null-check it before forwarding.
	 */
	private HandHolder mRightHandHolder;
	
	/**
	 * Only created when the layout contains ll_float_bottom_bar, so it stays null in layouts
	 * without a bottom bar.
	 */
	private HandHolder mBottomHandHolder;
	
	private ImageView imgFullScreen;
	private ImageView imgReward;
	private ImageView imgStartChat;
	/** 切换视频与文档*/
	private View imgVideoSwitch;
	protected ImageView imgSwitchDanmaku;
	private View bottomReward;
	private View imgSwitchFull;
	
	protected OnVdBarListener onVdBarListener;
	
	public void setOnVdBarListener(OnVdBarListener onVdBarListener) {
		this.onVdBarListener = onVdBarListener;
	}

	public ReceiverVDBarHolder(View rootView, Object data) {
		super(rootView, data);
	}

	/**
	 * Does nothing when there is no bottom bar, because imgVideoSwitch is only looked up inside
	 * that branch of initComp; otherwise the change is applied later through post rather than
	 * inline.
	 */
	public void setImgVideoSwitchVisible(final boolean visible){
		if (imgVideoSwitch != null) {
			post(new Runnable() {
				
				@Override
				public void run() {
					imgVideoSwitch.setVisibility(visible ? View.VISIBLE : View.GONE);
				}
			});
		}
		
	}
	
	/**
	 * Forwards to both hand holders so the right and bottom hand buttons always show the same
	 * state.
	 */
	public void setImageHandVisible(boolean visible) {
		if (mRightHandHolder != null) {
			mRightHandHolder.setImageHandVisible(visible);
		}
		
		if (mBottomHandHolder != null) {
			mBottomHandHolder.setImageHandVisible(visible);
		}
	}
	
	/**
	 * imgReward must already exist from initComp; the bottom copy is only touched when a bottom
	 * bar was found.
	 */
	public void showRewardBtn(boolean show) {
		imgReward.setVisibility(show ? View.VISIBLE : View.GONE);
		if (bottomBar != null) {
			bottomReward.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Any hand tap restarts the 3-second auto-dismiss timer, so the bars stay up after
	 * interaction.
	 */
	@Override
	public void onImageHandSelect() {
		delayDismissFloatBtns();
	}
	
	public boolean isVideoSwitchSelected() {
		return imgVideoSwitch.isSelected();
	}

	@Override
	protected void initData(Object data) {
	}
	
	public void showImageFullScreen(boolean show) {

	}
	
    @Override
    protected void onShowFloatTitle(int vis){
    	if (onVdBarListener != null) {
    		onVdBarListener.onShowFloatTitle(vis);
    	}
    	// Bit 1 of the UI mode marks full chat; for example uiMode 3 gives (3 & 1) == 1, so
    	// showing the title leaves the bottom bar hidden, while uiMode 2 shows it. Hiding always
    	// reaches the bottom bar whatever the mode.
    	int uiMode = ((LiveActivity)getContext()).getUIMode();
    	boolean isFullChat = (uiMode & 1) == 1;
    	// 显示底部
        if (vis == View.VISIBLE) {
        	if (!isFullChat) {
        		onShowFloatBottom(vis);
        	}
		} 
        // 隐藏底部
        else {
        	onShowFloatBottom(vis);
		}
    }
    
    @Override
    protected void onShowFloatBottom(int vis) {
    	// 显示底部
        if (vis == View.VISIBLE) {
        	onBottomBarShow();
		} 
        // 隐藏底部
        else if (bottomBar != null && bottomBar.getVisibility() != View.GONE) {
			AnimationUtils.fromUpToBottom(bottomBar);
		}
    }
	
	public void onBottomBarShow() {
		// The guard stops an already visible bar from replaying the slide-up animation.
		if (bottomBar != null && bottomBar.getVisibility() != View.VISIBLE) {
			bottomBar.setVisibility(View.VISIBLE);
			AnimationUtils.fromBottomToUp(bottomBar);
		}
	}

	@Override
	public void onClick(View v) {
		// The right-bar and bottom-bar reward buttons share one activity handler.
		if (v.getId() == ResManager.getId("imgReward") || v.getId() == ResManager.getId("btm_imgReward")) {
			LiveActivity activity = (LiveActivity) getContext();
			activity.onRewardBtnOnclick();
		}else if(v.getId() == ResManager.getId("imgStartChat")){
			((LiveActivity) getContext()).showInputDialog();
		}else if (v.getId() == ResManager.getId("imgSwitchFull")) {
			// No null check here, so onVdBarListener must be set before the user can tap full
			// screen or the video switch.
			onVdBarListener.onSwitchToFullScreen();
		}
		else if (v.getId() == R.id.imgVideoSwitch) {
			onVdBarListener.onVideoSwitchClick(v);
		}

	}
	
	@Override
	protected void initComp(Object data) {
		super.initComp(data);
		// Passing this as the listener routes hand taps back to onImageHandSelect.
		mRightHandHolder = new HandHolder(rightBar, this);
		
		imgStartChat = (ImageView) rightBar.findViewById(ResManager.getId("imgStartChat"));
		imgStartChat.setOnClickListener(this);
		imgStartChat.setVisibility(View.GONE);
		imgReward = (ImageView) rightBar.findViewById(ResManager.getId("imgReward"));
		imgReward.setOnClickListener(this);
		
		// Assigns the base class's bottomBar, which the base initComp leaves unset.
		bottomBar = findViewById(ResManager.getId("ll_float_bottom_bar"));
		if(bottomBar != null){
	        mBottomHandHolder = new HandHolder(bottomBar, this);
	        bottomReward = findViewById(ResManager.getId("btm_imgReward"));
	        bottomReward.setOnClickListener(this);
			imgSwitchFull = findViewById(ResManager.getId("imgSwitchFull"));
			imgSwitchFull.setOnClickListener(this);
			imgVideoSwitch = findViewById(R.id.imgVideoSwitch);
			imgVideoSwitch.setOnClickListener(this);
			// Starts the first auto-dismiss countdown, so the bars hide 3 seconds after setup
			// unless touched.
			delayDismissFloatBtns();
		}
		defView = findViewById(ResManager.getId("relDef"));
		audioDefView = findViewById(ResManager.getId("relAudioDef"));
	}
	
	/** 显示Video模式的悬浮按钮 */
	public void showVideoFloatBtn(int mode) {
		// Modes 1 and 2 hide the right bar and mode 3 shows it; any other value changes nothing.
		switch (mode) {
		case 1:
		case 2:
			showNorBtn();
			break;

		case 3:
			showFullBtn();
			break;
		}
	}
	
	protected void showNorBtn() {
		rightBar.setVisibility(View.GONE);
		isFullScreen = false;
	}
	
	private boolean isFullScreen;
	protected void showFullBtn() {
		rightBar.setVisibility(View.VISIBLE);
		isFullScreen = true;
	}
	
	public void updateHand(String id, boolean show) {
		if (mRightHandHolder != null) {
			mRightHandHolder.updateHand(id, show);
		}
		if (mBottomHandHolder != null) {
			mBottomHandHolder.updateHand(id, show);
		}
	}
	
	private View defView;
	private View audioDefView;
	/**
	 * Visibility is only written when it actually changes.
	 */
	public void showDefView(boolean isShow){
		GenseeLog.d("ReceiverVDBarHolder showDefView isShow = " + isShow);
		if(defView != null){
			if(isShow){
				if(defView.getVisibility() != View.VISIBLE){
					defView.setVisibility(View.VISIBLE);
				}

			}else{
				if(defView.getVisibility() != View.GONE){
					defView.setVisibility(View.GONE);
				}
			}
		}
	}
	public void selectImgFullScreen(boolean isSelect) {
	}


	public void showImgContentSwitchBtn(boolean isShow) {

	}



	public void showAudioDefView(boolean show) {
		if (audioDefView != null) {
			audioDefView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public interface OnVdBarListener{
		
		/** 切换全屏 */
		void onSwitchToFullScreen();
		
		/**
		 * Receives the same View visibility constant that onShowFloatTitle gets, before the bottom
		 * bar is updated.
		 */
		void onShowFloatTitle(int vis);
		
		void onShowInputDialog();

		/** 举手按钮点击 */
		void onHandClick();

		/** 奖励按钮点击 */
		void onRewardClick();
		
		/** 切换 视频，文档与问答 */
		void onVideoSwitchClick(View btn);
		/** 显示文档，PPT */
		void onContentSwitchClick();
	}
}
