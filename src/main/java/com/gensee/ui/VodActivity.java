/*
 * Hosts on-demand playback: onCreate builds a VodPlayerImp, registers the video, document,
 * chapter, chat and Q&A holders as its listeners, then checks the network before join() asks the
 * player to initialise. The player reports back through OnVodInfoListener callbacks, and those
 * shown here post their work to the UI thread; onInitVodSuccess binds the video and document views
 * and starts playback. A bit mask from the top float holder's getUIMode() drives layout: bit 1
 * selects full-screen parameters, bit 2 selects which holder fills the screen, and bit 4 decides
 * whether tab 1 shows the document or the video.
 */
package com.gensee.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.gensee.core.VodPlayerImp;
import com.gensee.db.PlayerChatDataBaseManager;
import com.gensee.db.PlayerQaDataBaseManager;
import com.gensee.entity.InitParam;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.receiver.ConnectionReceiver;
import com.gensee.ui.holder.chat.VodChatHolder;
import com.gensee.ui.holder.doc.VodChapterHolder;
import com.gensee.ui.holder.doc.VodDocHolder;
import com.gensee.ui.holder.midtab.VodMidTabsHolder;
import com.gensee.ui.holder.qa.VodQaHolder;
import com.gensee.ui.holder.topfloat.VodTopFloatHolder;
import com.gensee.ui.holder.video.vod.VodVideoHolder;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.PreferUtil;
import com.gensee.wentao.R;

public class VodActivity extends BaseLiveActivity implements View.OnClickListener, VodPlayerImp.OnVodInfoListener, ConnectionReceiver.OnNetSwitchListener {

	private RelativeLayout relExit;

	/**
	 * Join parameters read from the GS_INIT_PARAM extra; they stay null when that extra is absent,
	 * and then the player is never initialised.
	 */
	private InitParam mInitParam;

	/**
	 * One player per activity, created in initData before any holder so that initView can pass it
	 * to holders and register them as its listeners.
	 */
	private VodPlayerImp mVodPlayerImp;

	private VodMidTabsHolder mVodMidTabsHolder;
	private VodTopFloatHolder mVodTopFloatHolder;
	private VodVideoHolder mVodVideoHolder;
	private VodDocHolder mVodDocHolder;
	private VodChatHolder mVodChatHolder;
	private VodQaHolder mVodQaHolder;
	private VodChapterHolder mVodChapterHolder;
	/**
	 * Children of the loading overlay linLoadView; linLoadPro is resized to the top slot or to the
	 * full screen whenever the layout mode changes.
	 */
	private View linLoadPro;
	private View linloadPb;
	private View linLoadNetDisconnected;
	private View linLoadView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vod_layout);
		
		// Order matters: initData creates the player that initView hands to holders, and layout
		// and update read the top float holder and linLoadPro that initView creates.
		initData(savedInstanceState);
		initView(savedInstanceState);
		layout(savedInstanceState);
		update();

		Bundle extras = getIntent().getExtras();
		if (extras != null
				&& extras.getSerializable("GS_INIT_PARAM") != null) {
			mInitParam = (InitParam) extras.getSerializable("GS_INIT_PARAM");
			shareAddr();
		}
		
		// Without parameters nothing is joined; only an error is logged.
		if (mInitParam != null) {
			joinCheckNetwork();
		} else {
			GenseeLog.e(TAG, "mInitParam is NULL");
		}

		try {
			// The chat file is dropped on every creation, but the Q&A file only on a fresh start
			// with no saved state. This matches the Q&A holder release in initView, so Q&A history
			// survives a recreation.
			this.deleteDatabase("GsPlayerChat.db");
			if (savedInstanceState == null)this.deleteDatabase("GsPlayerQa.db");
		} catch (Throwable e) {
			GenseeLog.w("try catch removeCache deleteDataBase " + e);
		}
		
		//创建点播聊天数据库
		PlayerChatDataBaseManager mg = new PlayerChatDataBaseManager(getApplicationContext());
		// The queues are singletons, so every new activity rebinds them to fresh database managers
		// after the files above are deleted. The chat in memory goes with its file, since the player
		// delivers the chat again from the start.
		MsgQueue.getIns().clear();
		MsgQueue.getIns().initMsgDbHelper(mg);
		//创建点播问答数据库
		PlayerQaDataBaseManager qaMg = new PlayerQaDataBaseManager(getApplicationContext());
		// The Q&A queue is only rebound and not cleared, since its file may be kept across a
		// recreation.
		QaMsgQueue.getIns().initMsgDbHelper(qaMg);
	}

	/**
	 * Starts joining according to the current network type: status 4 joins at once, status 5 shows
	 * an error dialog with no way to join, and any other status joins only after the user confirms
	 * the dialog built from getNetTip. The stored netStatus is also the baseline that
	 * onSwitchMobile compares against.
	 */
	protected void joinCheckNetwork() {
		netStatus = ConnectionReceiver.getNetType(this);
		// 4: wifi, 5: no network
		if (netStatus == 4) {
			join();
		} else if (netStatus == 5) {
			showErrDialog(getString(R.string.gs_net_no_network), getString(R.string.gs_i_known));
		} else {
			String netTip = getNetTip(netStatus);
			showDialogByNet(netTip, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					join();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The power receiver is registered here and unregistered in onPause, so it is active only
		// while the activity is in the foreground.
		if (mVodTopFloatHolder != null) {
			mVodTopFloatHolder.registerPowerReceiver(this);
			mVodTopFloatHolder.layoutRestore();
			mVodTopFloatHolder.onResume();
		}

		if (mVodPlayerImp != null) {
			mVodPlayerImp.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		if (mVodTopFloatHolder != null) {
			mVodTopFloatHolder.unregisterPowerReceiver(this);
		}
	}

	@Override
	protected void onStop() {
		if (mVodPlayerImp != null) {
			mVodPlayerImp.onStop();
		}

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// exit() also releases the player before finish(), so on that path release runs twice.
		if (mVodPlayerImp != null) {
			mVodPlayerImp.release();
		}
		super.onDestroy();
	}
	/**
	 * 是否显示activity 加载窗
	 * @param visible
	 */
	protected void showLoadingView(boolean visible) {
		linLoadView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	/**
	 * Registers this activity for player info callbacks and lets the player restore its own state
	 * from the bundle, which is null on a fresh start.
	 */
	private void initData(Bundle savedInstanceState) {
		mVodPlayerImp = new VodPlayerImp();
		mVodPlayerImp.release();
		mVodPlayerImp.setOnVodInfoListener(this);
		mVodPlayerImp.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Each holder wraps one area of the layout; those that receive player events are registered
	 * with the player here. The Q&A holder is released only on a fresh start, in step with the Q&A
	 * database deletion in onCreate.
	 */
	private void initView(Bundle savedInstanceState) {
		relExit = (RelativeLayout) findViewById(R.id.exit_rel);
		mVodTopFloatHolder = new VodTopFloatHolder(findViewById(R.id.topFloatView), mVodPlayerImp);

		mVodVideoHolder = new VodVideoHolder(findViewById(R.id.videoLayout), null);
		mVodPlayerImp.setOnVodVideoListener(mVodVideoHolder);

		mVodDocHolder = new VodDocHolder(findViewById(R.id.docLayout), null);
		mVodPlayerImp.setOnVodDocListener(mVodDocHolder);

		mVodMidTabsHolder = new VodMidTabsHolder(findViewById(R.id.midTabs), this);

		mVodChapterHolder = new VodChapterHolder(findViewById(R.id.vod_chapter_ly), mVodPlayerImp);
		mVodPlayerImp.setOnVodChapterListener(mVodChapterHolder);

		mVodChatHolder = new VodChatHolder(findViewById(R.id.vod_chat_ly), null);
		mVodPlayerImp.setOnVodChatListener(mVodChatHolder);

		mVodQaHolder = new VodQaHolder(findViewById(R.id.vod_qa_ly), mVodPlayerImp);
		mVodPlayerImp.setOnVodQaHistoryListener(mVodQaHolder);
		if (savedInstanceState == null) {
			mVodQaHolder.release();
		}

		linLoadView = findViewById(R.id.linLoadView);
		linLoadPro =  linLoadView.findViewById(R.id.linLoadPro);
		linloadPb = linLoadView.findViewById(R.id.progress_bar);
		linLoadNetDisconnected = linLoadView.findViewById(R.id.linLoadNetDisconnected);
		
		// The top float holder gets both holders before it restores its layout, so it can switch
		// between them.
		mVodTopFloatHolder.setVodDocHolder(mVodDocHolder);
		mVodTopFloatHolder.setVodVideoHolder(mVodVideoHolder);
		mVodTopFloatHolder.layout(savedInstanceState);
	}

	/**
	 * Unlike onCreate, this path deletes both databases unconditionally through removeCache before
	 * closing the activity.
	 */
	public void exit() {
		if (mVodPlayerImp != null) {
			mVodPlayerImp.release();
		}

		removeCache();
		finish();
	}

	/**
	 * Shows the overlay with its progress bar and hides the disconnected notice before
	 * initialising; onVodInitPlayer hides the overlay again.
	 */
	protected void join() {
		linLoadView.setVisibility(View.VISIBLE);
		linloadPb.setVisibility(View.VISIBLE);
		linLoadNetDisconnected.setVisibility(View.GONE);
		mVodPlayerImp.initVod(this, mInitParam);
	}

	@Override
    public void onSwitchMobile(int newNetStatus) {
		if (newNetStatus == netStatus) {
			return;
		}
		netStatus = newNetStatus;
		if (netStatus == 4) {
			cancelCustomDialog();
		} else if (netStatus == 5) {
			// no network: nothing to show
		} else if(mVodPlayerImp.isOnPlaying()){
			String netTip = getNetTip(newNetStatus);
			showDialogByNet(netTip, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}
	}
	
	/**
	 * Restores tab state, then sizes linLoadPro: full-screen parameters when bit 1 of the mode is
	 * set, otherwise the top slot. Mode 5 has bit 1 set, so it gets full-screen parameters.
	 */
	private void layout(Bundle savedInstanceState){
		mVodMidTabsHolder.layout(savedInstanceState);
		
		if((mVodTopFloatHolder.getUIMode() & 1) == 1){
			linLoadPro.setLayoutParams(mVodTopFloatHolder.getFullParam());
		}else{
			linLoadPro.setLayoutParams(mVodTopFloatHolder.getTopLayoutParam());
		}
	}
	
	/**
	 * Tab 1 is labelled doc when bit 4 is set and video otherwise, because onClick shows that same
	 * holder for tab 1; mode 6 has bit 4 set, so the label is doc.
	 */
	private void update(){
		boolean b = 4 == (mVodTopFloatHolder.getUIMode() & 4);
		mVodMidTabsHolder.updateTabText(1, getString(b ? R.string.doc : R.string.video));
	}

	@Override
	public void onClick(View view) {
		int mUIMode = mVodTopFloatHolder.getUIMode();

		switch (view.getId()) {
		case R.id.lyTab1:
			if ((mUIMode & 4) == 4) {
				mVodDocHolder.show(true);
			} else {
				mVodVideoHolder.show(true);
			}
			mVodChatHolder.show(false);
			mVodQaHolder.show(false);
			mVodChapterHolder.show(false);
			break;
		case R.id.lyTab2:
			if ((mUIMode & 4) == 4) {
				mVodDocHolder.show(false);
			} else {
				mVodVideoHolder.show(false);
			}
			mVodChatHolder.show(true);
			mVodQaHolder.show(false);
			mVodChapterHolder.show(false);
			break;
		case R.id.lyTab3:
			if ((mUIMode & 4) == 4) {
				mVodDocHolder.show(false);
			} else {
				mVodVideoHolder.show(false);
			}
			mVodQaHolder.show(true);
			mVodChatHolder.show(false);
			mVodChapterHolder.show(false);
			break;
		case R.id.lyTab4:
			if ((mUIMode & 4) == 4) {
				mVodDocHolder.show(false);
			} else {
				mVodVideoHolder.show(false);
			}
			mVodQaHolder.show(false);
			mVodChatHolder.show(false);
			mVodChapterHolder.show(true);
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		GenseeLog.i(TAG, "onConfigurationChanged");

		int mUIMode = mVodTopFloatHolder.getUIMode();

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			showFullScreen(mUIMode);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			showNorScreen(mUIMode);
		}
	}

	/**
	 * Sets bit 1, hides the status bar and the tabs, and gives the screen to the video when bit 2
	 * of the passed mode is set, otherwise to the document, hiding the other. The visible holder's
	 * float buttons are shown and then scheduled to dismiss, and the hidden one's own buttons are
	 * removed.
	 */
	public void showFullScreen(int mUIMode) {
		mVodTopFloatHolder.updateUIMode(1, true);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mVodTopFloatHolder.showFullScreen(true);
		// update Own's buttons
		mVodDocHolder.showDocFloatBtn(3);
		mVodVideoHolder.showVideoFloatBtn(3);

		linLoadPro.setLayoutParams(mVodTopFloatHolder.getFullParam());
		
		if ((mUIMode & 2) == 2) {
			mVodVideoHolder.showFullScreen();
			mVodDocHolder.show(false);
			
			mVodVideoHolder.continueShowBtn();
			mVodVideoHolder.delayDismissFloatBtns();
			mVodDocHolder.dismissOwnBtn();
		} else {
			mVodDocHolder.showFullScreen();
			mVodVideoHolder.show(false);
			
			mVodDocHolder.continueShowBtn();
            mVodDocHolder.delayDismissFloatBtns();
            mVodVideoHolder.dismissOwnBtn();
		}
		
		mVodMidTabsHolder.show(false);
	}

	public void showNorScreen(int mUIMode) {
		// While bit 1 is still set, portrait keeps the full-screen view and only re-shows the
		// float buttons of the holder that bit 2 selects; the document switches to its portrait
		// full-screen form. The normal layout below runs only when bit 1 is clear.
		if((mUIMode & 1) == 1){
			if((mUIMode & 2) == 2){
				mVodTopFloatHolder.showFullScreen(true);
				mVodVideoHolder.continueShowBtn();
	            mVodVideoHolder.delayDismissFloatBtns();
			}else{
				mVodTopFloatHolder.showFullScreen(true);
				mVodDocHolder.showPortraitDocFullScreen();
				mVodDocHolder.continueShowBtn();
	            mVodDocHolder.delayDismissFloatBtns();
			}
			
			return;
		}
		
		// Normal layout: clears bit 1 and the fullscreen window flag, shows the tabs, and puts
		// linLoadPro back in the top slot.
		mVodDocHolder.showPortraitDocNorScreen();
		mVodMidTabsHolder.show(true);
		mVodTopFloatHolder.updateUIMode(1, false);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mVodTopFloatHolder.showFullScreen(false);

		linLoadPro.setLayoutParams(mVodTopFloatHolder.getTopLayoutParam());

		// With bit 4 set, the video takes the top slot and the document the tab area, where it
		// shows only if tab 1 is active. Without bit 4 the roles swap: the document always shows
		// and the video only on tab 1.
		if ((mUIMode & 4) == 4) {
			mVodDocHolder.layout(mVodDocHolder.getLayoutParam());
			mVodVideoHolder.layout(mVodTopFloatHolder.getTopLayoutParam());
			mVodVideoHolder.show(true);
			// update Own's buttons
			mVodVideoHolder.showVideoFloatBtn(1);
			mVodDocHolder.showDocFloatBtn(2);
			// update Third views visibility
			switch (mVodMidTabsHolder.getAcitiveId()) {
			case R.id.lyTab1: // Tab 1
				mVodDocHolder.show(true);
				break;
			default:
				break;
			}
		} else {
			mVodDocHolder.layout(mVodTopFloatHolder.getTopLayoutParam());
			mVodVideoHolder.layout(mVodDocHolder.getLayoutParam());
			// update Own's buttons
			mVodVideoHolder.showVideoFloatBtn(2);
			mVodDocHolder.showDocFloatBtn(1);
			
			mVodDocHolder.show(true);
			// update Third views visibility
			switch (mVodMidTabsHolder.getAcitiveId()) {
			case R.id.lyTab1: // Tab 1
				mVodVideoHolder.show(true);
				break;
			default:
				break;
			}
		}
		
		mVodVideoHolder.continueShowBtn();
        mVodVideoHolder.delayDismissFloatBtns();
        mVodDocHolder.continueShowBtn();
        mVodDocHolder.delayDismissFloatBtns();
	}
	
	public int getUIMode(){
		return mVodTopFloatHolder.getUIMode();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mVodMidTabsHolder.onSaveInstence(outState);
		mVodDocHolder.onSaveInstence(outState);
		mVodTopFloatHolder.onSaveInstence(outState);
		
		mVodPlayerImp.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
	    // When onBackNorScreen returns false, back asks for confirmation: cancel only dismisses
	    // the dialog, while end dismisses it and calls exit().
	    if(!mVodTopFloatHolder.onBackNorScreen()){
			showErrMsg("", getString(R.string.vod_play_exit), getString(R.string.gs_cancel), getResources().getColor(R.color.dialog_btn_text2),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, getString(R.string.gs_end), getResources().getColor(R.color.dialog_btn_text1), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						exit();
					}
				}, null);
	    }
	}

	@Override
	public void onInitVodSuccess() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mVodPlayerImp != null) {
					mVodPlayerImp.setGSVideoView(mVodVideoHolder.getVideoView());
					mVodPlayerImp.setGSDocView(mVodDocHolder.getDocView());
					
					mVodPlayerImp.playVod();
				}
				
				mVodVideoHolder.delayDismissFloatBtns();
	            mVodDocHolder.delayDismissFloatBtns();
				
				mVodQaHolder.refreshQaHistory();//需要在主线程中实现
				
				registerAppReceiver();
			}
		});
	}

	@Override
	public void onVodInitPlayer() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				linLoadView.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onVodSubject(final String arg0) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mVodTopFloatHolder != null) {
					mVodTopFloatHolder.setTitle(arg0);
				}
			}
		});
	}

	@Override
	public void onVodErr(final int arg0) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String err = getErrMsg(arg0);
				if (!"".equals(err)) {
					DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							exit();
						}
					};
					showDialog("", err, getString(R.string.gs_i_known), onClickListener);
				}
			}
		});
	}

	/**
	 * Maps -101 to the join-timeout text and -104 to the disconnect text. Any other code gets the
	 * generic failure text plus a retry hint holding the code; for example, -3 yields the failure
	 * text followed by a bracket containing -3.
	 */
	private String getErrMsg(int arg0) {
		String err = "";
		switch (arg0) {
		case -101:
			err = getString(R.string.gs_join_webcast_timeout);
			break;
		case -104:
			err = getString(R.string.gs_net_disconnect);
			break;
		default:
			err = getString(R.string.vod_play_failure) + "，请稍后重试[错误码:" + arg0 + "]";
		}

		return err;
	}
	
	@Override
	public Context getContext() {
		return this;
	}
	
	/**
	 * Hides the float buttons at once rather than after a delay; does nothing before initView has
	 * created the holder.
	 */
	public void dismissVideoFloatButtons(){
		if(mVodVideoHolder != null){
			mVodVideoHolder.dismisssFloatBtns();
		}
	}
	
	public void dismissDocFloatButtons(){
		if(mVodDocHolder != null){
			mVodDocHolder.dismisssFloatBtns();
		}
	}
	
	/**
	 * Stores the subject and URL extras in preferences; either is null when its extra is absent.
	 */
	private void shareAddr() {
		PreferUtil.getIns().putSubject(getIntent().getStringExtra("VOD_PLAYER_SUBJECT"));
		PreferUtil.getIns().putShareAddr(getIntent().getStringExtra("VOD_PLAYER_URL"));
	}
	
	/**
	 * Releases the chat and Q&A holders before deleting their files; a deletion failure is only
	 * logged and does not stop exit().
	 */
	private void removeCache() {
		if (mVodChatHolder != null) {
			mVodChatHolder.release();
		}
		
		if (mVodQaHolder != null) {
			mVodQaHolder.release();
		}
		
		try {
			this.deleteDatabase("GsPlayerChat.db");
			this.deleteDatabase("GsPlayerQa.db");
		} catch (Throwable e) {
			GenseeLog.w("try catch removeCache deleteDataBase " + e);
		}
	}
    
}
