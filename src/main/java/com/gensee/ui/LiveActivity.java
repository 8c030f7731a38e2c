/*
 * Hosts the live-watching screen. It builds holders for video, documents, public and full-screen
 * chat, Q&A, votes, cards, roll call, rewards and two danmaku layers, and wires them to the chat,
 * Q&A and vote implementations and to the PlayerLive singleton. The float holder keeps a bit-flag
 * uiMode that drives layout. Bit 1 marks full screen, bit 2 picks video over document when in full
 * screen, and bit 4 puts video in the top area in portrait. Orientation changes switch between
 * showFullScreen and showNorScreen. The active mid tab (lyTab1 media, lyTab2 chat, lyTab3 Q&A)
 * decides which panel and input bar are visible.
 */
package com.gensee.ui;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.core.PlayerLive;
import com.gensee.entity.ChatMsg;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.ui.holder.LoadingViewHolder;
import com.gensee.ui.holder.ReceiverLocalVideoHolder;
import com.gensee.ui.holder.RewardHolder;
import com.gensee.ui.holder.RollcallHolder;
import com.gensee.ui.holder.TopMsgTipHolder;
import com.gensee.ui.holder.bottom.QcInputBottomHolder;
import com.gensee.ui.holder.card.CardHolder;
import com.gensee.ui.holder.card.impl.CardImpl;
import com.gensee.ui.holder.chat.FullScreenChatHolder;
import com.gensee.ui.holder.chat.PublicChatHolder;
import com.gensee.ui.holder.chat.impl.PlayerChatImpl;
import com.gensee.ui.holder.doc.ReceiverLiveDocHolder;
import com.gensee.ui.holder.idc.IdcBaseHolder;
import com.gensee.ui.holder.idc.IdcBlackHolder;
import com.gensee.ui.holder.idc.IdcWhiteHolder;
import com.gensee.ui.holder.midtab.MidTabsHolder;
import com.gensee.ui.holder.qa.QaHolder;
import com.gensee.ui.holder.qa.impl.QaImpl;
import com.gensee.ui.holder.topfloat.LiveTopFloatHolder;
import com.gensee.ui.holder.video.ReceiverLiveVideoHolder;
import com.gensee.ui.holder.vote.VoteReceiverHolder;
import com.gensee.ui.holder.vote.impl.VoteImpl;
import com.gensee.ui.view.CustomInputDialog;
import com.gensee.ui.view.Danmaku;
import com.gensee.ui.view.RewardDanmaku;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.ResManager;
import com.gensee.wentao.R;

import master.flame.danmaku.controller.IDanmakuView;

public class LiveActivity extends BaseWatchActivity implements PlayerChatImpl.OnPublicChatMsgListener, LiveTopFloatHolder.IVideoDocSwitcher,View.OnClickListener{
    // 文档视频控制类
    private LiveTopFloatHolder mFloatHolder;
    /**
     * Main live video area; depending on uiMode it fills the screen, sits in the top area, or is
     * shown under the first tab or as a small view.
     */
    private ReceiverLiveVideoHolder mVideoHolder;
    /**
     * Local camera preview, handed to mVideoHolder in findViews and driven only by the camera
     * invite, open and close callbacks.
     */
    private ReceiverLocalVideoHolder receiverLocalVideoHolder;
    private ReceiverLiveDocHolder mDocHolder;
    private PublicChatHolder mChatHolder;
    /**
     * Chat overlay used in landscape; onConfigurationChanged shows it in landscape and hides it in
     * portrait, and sendPublicMsg feeds it the same messages as mChatHolder.
     */
    private FullScreenChatHolder fullScreenChatHolder;
    private QaHolder mQaHolder;
    /**
     * Tab bar whose active id (lyTab1, lyTab2 or lyTab3) is compared throughout to decide which
     * panel and input bar are shown.
     */
    private MidTabsHolder midTabsHolder;
    /**
     * **** bottom chat edit  *****
     */
    private QcInputBottomHolder mQcInputBottomHolder;
    /**
     * Card panel; its CardImpl receives card events through voteImpl.
     */
    private CardHolder mCardHolder;
    private CardImpl cardImpl;
    private VoteReceiverHolder mVoteHolder;
    private RollcallHolder mRollcallHolder;
    private QaImpl qaImpl;
    private VoteImpl voteImpl;


    /**
     * 无内容时显示的视图
     */
    private View mNoContent;

    private View lyDanmakuView;
    private IDanmakuView mDanmakuView;//弹幕控件
    private TextView tvCardExpand;

    /**
     * Gate for turning incoming public chat into danmaku; only showDanmaku and setNeedShowDanmu
     * change it.
     */
    private boolean isNeedShowDanmu;


    /**
     * The white holder serves portrait and the black one landscape; onConfigurationChanged swaps
     * which one the float holder uses.
     */
    private IdcBaseHolder idcWhiteHolder;
    private IdcBaseHolder idcBlackHolder;

    /**
     * Container into which the document layout is inflated in findViews.
     */
    private RelativeLayout rlDocHolder;//加载文档模块以及假全屏模块

    private View lyRewardDanmakuView;
    private IDanmakuView mRewardDanmakuView;//打赏弹幕控件

    private RewardDanmaku mRewardDanmaku;//打赏

    /**
     * Floating tip over the top area, hidden in full screen and shown again in normal screen.
     */
    private TopMsgTipHolder mTopMsgTipHolder;//提问箱聊天点击悬浮

    public PublicChatHolder getmChatHolder() {
        return mChatHolder;
    }

    public boolean isNeedShowDanmu() {
        return isNeedShowDanmu;
    }

    public void setNeedShowDanmu(boolean needShowDanmu) {
        isNeedShowDanmu = needShowDanmu;
    }

    @Override
    protected int getContentViewResId() {
        return ResManager.getLayoutId("gs_activity_live_layout");
    }

    /**
     * The layout and processViewSettings calls dereference holders created in findViews, so those
     * must exist once super.onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GenseeLog.i(TAG, "onCreate 1");
        // Restores tab, video and document state before processViewSettings reads the active tab
        // id.
        layout(savedInstanceState);
        processViewSettings();
    }

    @Override
    protected void showLoadingView(boolean isShow) {

    }

    @Override
    protected void onRoomJoinStatus() {
    }

    /**
     * Builds every holder and wires the listeners. Order matters here: the input bar is created
     * before the chat and Q&A holders that take it, and the document and video holders are
     * attached to mFloatHolder before mFloatHolder.layout runs.
     */
    @Override
    protected void findViews(Bundle savedInstanceState) {

        relExit = findViewById(ResManager.getId("gs_exit_rel"));
        // The loading holder wraps both the loading view and the no-video view so one object can
        // switch between them.
        mLoadingViewHolder = new LoadingViewHolder(findViewById(ResManager.getId("linLoadView")), findViewById(R.id.ll_have_no_video));
        mDanmakuView = (IDanmakuView) findViewById(ResManager.getId("gs_danmukuView"));
        lyDanmakuView = findViewById(ResManager.getId("gs_ly_danmakuView"));
        mDanmaku = new Danmaku(this, mDanmakuView);
        /**弹幕控件**/
        mRewardDanmakuView = (IDanmakuView) findViewById(ResManager.getId("gs_reward_danmukuView"));
        lyRewardDanmakuView = findViewById(ResManager.getId("gs_ly_reward_danmakuView"));
        mRewardDanmaku = new RewardDanmaku(this, mRewardDanmakuView);

        // The activity is passed as the switcher; onVideoTop below is its callback and relabels
        // the first tab.
        mFloatHolder = new LiveTopFloatHolder(findViewById(ResManager.getId("topFloatView")), this);
        mVideoHolder = new ReceiverLiveVideoHolder(findViewById(ResManager.getId("videoLayout")), findViewById(ResManager.getId("relRoot")));
        midTabsHolder = new MidTabsHolder(findViewById(ResManager.getId("midTabs")), this);
        receiverLocalVideoHolder = new ReceiverLocalVideoHolder(findViewById(ResManager.getId("receiver_mode_localvideo_rl")), findViewById(ResManager.getId("relRoot")));
        // Lets the live video holder reach the local camera preview, which shares the same relRoot
        // parent.
        mVideoHolder.setReceiverLocalVideoHolder(receiverLocalVideoHolder);

        // chatImpl comes from the base class and is assumed to be a PlayerChatImpl here; the cast
        // fails otherwise.
        mTopMsgTipHolder = new TopMsgTipHolder(findViewById(ResManager.getId("msg_top_tip_rel")), null);
        ((PlayerChatImpl) chatImpl).setTopMsgTipHolder(mTopMsgTipHolder);
        /**IDC相关初始化**/
        idcWhiteHolder = new IdcWhiteHolder(findViewById(ResManager.getId("gs_ly_idc")), null);
        idcBlackHolder = new IdcBlackHolder(findViewById(ResManager.getId("gs_black_idc_ly")), null);
        // Portrait is the starting layout, so the white IDC holder is attached first.
        mFloatHolder.setIdcHolder(idcWhiteHolder);

        rlDocHolder = (RelativeLayout) findViewById(ResManager.getId("docLayout"));
        View viewDoc = LayoutInflater.from(this).inflate(ResManager.getLayoutId("receiver_doc_layout"), null);
        // -1 is MATCH_PARENT, so the inflated document view fills docLayout in both directions.
        rlDocHolder.addView(viewDoc, new ViewGroup.LayoutParams(-1, -1));

        mDocHolder = new ReceiverLiveDocHolder(findViewById(ResManager.getId("docLayout")), findViewById(ResManager.getId("relRoot")));//假全屏
        // Document events from the player go straight to this holder.
        PlayerLive.getIns().setOnDocListener(mDocHolder);
        ((PlayerChatImpl) chatImpl).setOnPublicChatMsgListener(this);
        // One input bar is shared by chat and Q&A; setCurSelectIndex and the onChatMode/onQaEnable
        // calls switch what it serves.
        mQcInputBottomHolder = new QcInputBottomHolder(findViewById(ResManager.getId("input_bottom_ly")),chatImpl);
        View view = findViewById(ResManager.getId("relRoot"));
        mChatHolder = new PublicChatHolder(view, chatImpl);
        mChatHolder.setQcInputBottomHolder(mQcInputBottomHolder);
        // The tab bar hears of new chat messages so it can mark the chat tab.
        mChatHolder.setOnNewChatMsgListener(midTabsHolder);

        qaImpl = new QaImpl();
        qaImpl.setOnQaMsgBottomListener(mQcInputBottomHolder);
        // Q&A events from the player reach qaImpl, which both mQaHolder and the input bar observe.
        getmPlayer().setOnQaListener(qaImpl);


        mQaHolder = new QaHolder(findViewById(ResManager.getId("qa_ly")), qaImpl);
        mQaHolder.setQcInputBottomHolder(mQcInputBottomHolder);
        qaImpl.setOnQaMsgBottomListener(mQcInputBottomHolder);

        mFloatHolder.setDocHolder(mDocHolder);
        mFloatHolder.setVideoHolder(mVideoHolder);

        // Reads the float holder's own saved state, which onSaveInstanceState writes.
        mFloatHolder.layout(savedInstanceState);

        voteImpl = new VoteImpl();
        mVoteHolder = new VoteReceiverHolder(findViewById(ResManager.getId("vote_ly")), voteImpl);
        PlayerLive.getIns().setOnVoteListener(voteImpl);

        tvCardExpand = (TextView) findViewById(ResManager.getId("card_expand_tv"));
        cardImpl = new CardImpl();
        // Card updates arrive through the vote implementation, so cardImpl is chained to voteImpl
        // rather than registered with the player.
        voteImpl.setOnCardImplListener(cardImpl);
        mCardHolder = new CardHolder(findViewById(ResManager.getId("card_ly")), cardImpl);
        mCardHolder.setTvCardExpand(tvCardExpand);


        mRollcallHolder = new RollcallHolder(findViewById(ResManager.getId("rollcall_ly")), null);
        // Looked up under relRoot (view), not the activity root directly.
        rewardHolder = new RewardHolder(view.findViewById(ResManager.getId("gs_reward_root_view")), null);
        mNoContent = findViewById(ResManager.getId("gs_no_content"));
        mNoContent.setBackgroundDrawable(getResources().getDrawable(ResManager.getColorId("no_content_bg_color")));

        /**全屏聊天和问答控件**/
        fullScreenChatHolder = new FullScreenChatHolder(findViewById(R.id.full_screen_chat_all),null);

        // The full-screen chat holder is given to mChatHolder so the two chat views can be kept in
        // step.
        mChatHolder.setFullScreenChatHolder(fullScreenChatHolder);
    }

    /**
     * Each panel is shown only when its feature is enabled and its tab is active. For example,
     * chat enabled on lyTab2 shows chat while the document and Q&A stay hidden even if enabled.
     */
    private void processViewSettings() {
        boolean showDoc = PlayerLive.getIns().isShowDoc();
        boolean showChat = PlayerLive.getIns().isShowChat();
        boolean showQa = PlayerLive.getIns().isShowQa();
        mDocHolder.show(showDoc && midTabsHolder.getAcitiveId() == ResManager.getId("lyTab1"));
        mQaHolder.show(showQa && midTabsHolder.getAcitiveId() == ResManager.getId("lyTab3"));
        mChatHolder.show(showChat && midTabsHolder.getAcitiveId() == ResManager.getId("lyTab2"));


        int uiMode = mFloatHolder.getUIMode();
        GenseeLog.i(TAG, "processViewSettings uiMode = " + uiMode);
        // The input bar and tabs are set up only outside full screen. uiMode 4 gives 4&1=0 and
        // proceeds, while uiMode 5 gives 1 and skips. Index 0 is used for chat and 2 for Q&A.
        if ((uiMode & 1) != 1) {

            if (midTabsHolder.getAcitiveId()==ResManager.getId("lyTab2")) {

                mQcInputBottomHolder.show(true);
                mQcInputBottomHolder.setCurSelectIndex(0);
            }else if(midTabsHolder.getAcitiveId()==ResManager.getId("lyTab3")){

                mQcInputBottomHolder.show(true);
                mQcInputBottomHolder.setCurSelectIndex(2);
            }

            midTabsHolder.showTabs();
        }

        processNoContentVisible(true);
    }

    /**
     * The placeholder appears only when requested and document, chat and Q&A are all disabled.
     * visible=true with all three false gives VISIBLE; any one enabled, or visible=false, gives
     * GONE.
     */
    private void processNoContentVisible(boolean visible) {
        boolean showDoc = PlayerLive.getIns().isShowDoc();
        boolean showChat = PlayerLive.getIns().isShowChat();
        boolean showQa = PlayerLive.getIns().isShowQa();
        mNoContent.setVisibility(visible && !showDoc && !showQa && !showChat ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs after findViews; the restored active tab is what processViewSettings then uses.
     */
    private void layout(Bundle savedInstanceState) {
        midTabsHolder.layout(savedInstanceState);

        mVideoHolder.onRestoreInstanceState(savedInstanceState);
        mDocHolder.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    protected void onRoomJoinSuccess() {
        mVideoHolder.onRoomJoinSuccess();
    }
    @Override
    protected void onRoomReconnect() {
        super.onRoomReconnect();
        mVideoHolder.onRoomReconnect();
    }
    public void onRewardBtnOnclick() {
        rewardHolder.show(true);
        rewardHolder.init();
    }

    /**
     * Callers may be off the UI thread, so both holder updates are posted with runOnUiThread.
     */
    @Override
    public void showRewardBtn(final boolean isReward) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVideoHolder.showRewardBtn(isReward);
                mDocHolder.showRewardBtn(isReward);
            }
        });
    }


    /**
     * Stores the flag first so onPublicChatMsg starts or stops adding chat danmaku at once.
     */
    public void showDanmaku(boolean isNeedShowBite) {
        isNeedShowDanmu = isNeedShowBite;
        mDanmaku.showDanmaku(isNeedShowDanmu, lyDanmakuView);
    }


    /**
     * Pauses only views that are prepared; an unprepared or null view is skipped.
     */
    public void pauseDanmaku() {

        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            mDanmakuView.pause();
        }
        if (mRewardDanmakuView != null && mRewardDanmakuView.isPrepared()) {
            mRewardDanmakuView.pause();
        }

    }


    /**
     * 重置并同步弹幕
     */
    public void resumeDanmaku() {
        // Resumes only a prepared view that is paused. Items left on screen are cleared first, so
        // the layer restarts empty instead of continuing from where it stopped.
        if (mDanmakuView != null && mDanmakuView.isPrepared() && mDanmakuView.isPaused()) {
            mDanmakuView.clearDanmakusOnScreen();
            mDanmakuView.resume();
        }
        if (mRewardDanmakuView != null && mRewardDanmakuView.isPrepared() && mRewardDanmakuView.isPaused()) {
            mRewardDanmakuView.clearDanmakusOnScreen();
            mRewardDanmakuView.resume();
        }
    }

    @Override
    protected void onVideoStart() {
        super.onVideoStart();
        mVideoHolder.onVideoStart();
    }

    @Override
    protected void onVideoOver() {
        super.onVideoOver();
        mVideoHolder.onVideoEnd();
    }

    /**
     * Uses the requested orientation, not the current configuration, and passes 25 in landscape
     * and 12 otherwise.
     */
    @Override
    protected void updateTitle(String subject) {
        boolean isLand = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        mFloatHolder.updateTitle(subject, isLand ? 25 : 12);
    }

    @Override
    protected void receiveState(int event) {
        mFloatHolder.receiveState(event);
    }

    @Override
    protected void showReconnectView(boolean hidden) {
        showLinLoadPbView(hidden);
    }

    @Override
    protected void showReconnectText(int time) {
        // The countdown value is ignored; the loading view is simply shown.
        showLinLoadPbView(true);
    }

    /**
     * The tab bar's bottom edge, in its parent's coordinates, is returned as the top for the local
     * video.
     */
    public int getReceiveLocalVideoTop() {
        return midTabsHolder.getRootView().getBottom();
    }

    /**
     * Reports false until the full-screen chat holder exists.
     */
    public boolean getFullScreenChatViewAreaVisible() {
        if (fullScreenChatHolder != null) {
            return fullScreenChatHolder.isChatViewAreaVisible();
        }
        return false;

    }

    public boolean isSelectTabChat() {
        return midTabsHolder.getAcitiveId() == ResManager.getId("lyTab2") ? true : false;

    }

    public void hideRedPoint() {
        midTabsHolder.showChatRedPoint(false);
        fullScreenChatHolder.hideChatRedPoint();
    }

    /**
     * Hides the input bar first so the soft input does not carry over into the new orientation. It
     * then rebuilds the layout for the new orientation and forwards the change to the reward
     * holder.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GenseeLog.i(TAG, "onConfigurationChanged");
        if (mQcInputBottomHolder != null)
            mQcInputBottomHolder.hide();
        // uiMode is read before showFullScreen/showNorScreen update it, so those methods branch on
        // the mode from before rotation.
        int uiMode = mFloatHolder.getUIMode();
        mFloatHolder.dismissPopMore();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showFullScreen(uiMode);
            mVideoHolder.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
            mDocHolder.setOrientation(Configuration.ORIENTATION_LANDSCAPE);

            mFloatHolder.setIdcHolder(idcBlackHolder);
            fullScreenChatHolder.show(true);
            // The chat tab's mark is cleared when the overlay chat area is visible or the chat tab
            // is already active, since the messages are then on screen.
            if (fullScreenChatHolder.isChatViewAreaVisible()) {
                midTabsHolder.showChatRedPoint(false);
            }

            if (midTabsHolder.getAcitiveId() == ResManager.getId("lyTab2")) {
                fullScreenChatHolder.hideChatRedPoint();
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            showNorScreen(uiMode);

            mVideoHolder.setOrientation(Configuration.ORIENTATION_PORTRAIT);
            mDocHolder.setOrientation(Configuration.ORIENTATION_PORTRAIT);

            /***IDC分支事件处理**/
            mFloatHolder.setIdcHolder(idcWhiteHolder);
            fullScreenChatHolder.show(false);
            if (fullScreenChatHolder.isChatViewAreaVisible()) {
                midTabsHolder.showChatRedPoint(false);
            }

            if (midTabsHolder.getAcitiveId() == ResManager.getId("lyTab2")) {
                fullScreenChatHolder.hideChatRedPoint();
            }

        }
        // The reward holder may be null when no reward view was built.
        if (rewardHolder!=null) {
            rewardHolder.onConfigurationChanged(newConfig);
        }
    }

    /**
     * 全屏
     *
     * @param uiMode 当前ui模式
     */
    public void showFullScreen(int uiMode) {
        // Hides the tip and the input bar, sets the window fullscreen flag, then gives the whole
        // screen to either video or document. The other one becomes a small view, and the tabs and
        // no-content view are hidden.
        GenseeLog.i(TAG, "showFullScreen uimode:" + uiMode);

        mTopMsgTipHolder.show(false);

        mFloatHolder.updateUIMode(1, true);
        /****************************************全屏****************************************/
        // set window flag
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mFloatHolder.showFullScreen(true);//控制标题

        mQcInputBottomHolder.show(false);//软键盘

        mDocHolder.showDocFloatBtn(3);
        mVideoHolder.showVideoFloatBtn(3);

        // With bit 2 set, video takes the screen; for example uiMode 6 gives 6&2=2, so video is
        // full screen and the document becomes the small view. uiMode 4 gives 0, so the document
        // is full screen instead.
        if ((uiMode & 2) == 2) {
            mVideoHolder.showFullScreen();

            mDocHolder.show(false);
            mDocHolder.showFullScreenSmallView();//视频小窗

            mVideoHolder.continueShowBtn();
            mVideoHolder.delayDismissFloatBtns();

            // The small view's own floating buttons are dismissed so only the full-screen holder's
            // buttons show and then time out.
            mDocHolder.dismissOwnBtn();
        } else {
            mDocHolder.showFullScreen();

            mVideoHolder.show(false);
            mVideoHolder.showFullScreenSmallView();


            mDocHolder.continueShowBtn();
            mDocHolder.delayDismissFloatBtns();

            mVideoHolder.dismissOwnBtn();
        }

        mFloatHolder.processShowDocLabel();
        midTabsHolder.show(false);//直播模式下 悬浮在全屏与非全屏之间的TAB
        mVideoHolder.setFloatBottomBtnsVisible(false);
        processNoContentVisible(false);
    }


    /**
     * Restores the portrait layout. It clears the fullscreen window flag, brings back tabs, tip
     * and history badges, and places video and document according to bit 4 of the uiMode passed
     * in.
     */
    public void showNorScreen(int uiMode) {
        GenseeLog.i(TAG, "showNorScreen uimode:" + uiMode);
        mVideoHolder.setOrientation(Configuration.ORIENTATION_PORTRAIT);
        mDocHolder.setOrientation(Configuration.ORIENTATION_PORTRAIT);

        mDocHolder.showPortraitDocNorScreen();

        processNoContentVisible(true);

        mTopMsgTipHolder.show(true);

        mQcInputBottomHolder.onHistoryPrivateMsg();
        mQcInputBottomHolder.onHistoryQaMsg();
        midTabsHolder.showTabs();//直播模式下  悬浮在全屏与非全屏之间的TAB
        // Clears the full-screen flag and sets flag 2 on the float holder's mode for later
        // rotations.
        mFloatHolder.updateUIMode(1, false);
        mFloatHolder.updateUIMode(2, true);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mFloatHolder.showFullScreen(false);//非全屏模式下，控制标题栏隐藏显示
        // With bit 4 set, video takes the top area and the document takes the tab area; for
        // example uiMode 4 gives 4&4=4. With uiMode 0 the two swap and float buttons 2 and 1 are
        // shown.
        if ((uiMode & 4) == 4) {
            GenseeLog.i(TAG, "showNorScreen 1");
            mDocHolder.layout(mDocHolder.getLayoutParam());
            mVideoHolder.layout(mFloatHolder.getTopLayoutParam());
            GenseeLog.i(TAG, "showNorScreen size = " + mFloatHolder.getTopLayoutParam().height + " : " + mFloatHolder.getTopLayoutParam().width);
            mVideoHolder.show(true);
            mDocHolder.removeDelayRunnable();

            // Under the first tab, the holder not in the top area becomes visible. The chat and
            // Q&A tabs instead refresh the input bar's mode from the current chat or Q&A state
            // before showing it.
            if (midTabsHolder.getAcitiveId() == ResManager.getId("lyTab1")) {
                mDocHolder.show(true);
            } else if (midTabsHolder.getAcitiveId() == ResManager.getId("lyTab2")) {
                if (chatImpl != null) {
                    mQcInputBottomHolder.onChatMode(chatImpl.getChatMode());
                }
                mQcInputBottomHolder.show(true);
            } else if (midTabsHolder.getAcitiveId() == ResManager.getId("lyTab3")) {
                if (qaImpl != null)
                    mQcInputBottomHolder.onQaEnable(qaImpl.getQaEnable(), false);

                mQcInputBottomHolder.show(true);

            }

        } else {
            // Reverse placement: the document gets the top-area layout and the video takes the
            // document's former parameters.
            mDocHolder.layout(mFloatHolder.getTopLayoutParam());
            mVideoHolder.layout(mDocHolder.getLayoutParam());

            mVideoHolder.showVideoFloatBtn(2);
            mDocHolder.showDocFloatBtn(1);

            mDocHolder.show(true);

            if (midTabsHolder.getAcitiveId() == ResManager.getId("lyTab1")) {
                mVideoHolder.show(true);
            } else if (midTabsHolder.getAcitiveId() == ResManager.getId("lyTab2")) {
                if (chatImpl != null) {
                    mQcInputBottomHolder.onChatMode(chatImpl.getChatMode());
                }
                mQcInputBottomHolder.show(true);

            } else if (midTabsHolder.getAcitiveId() == ResManager.getId("lyTab3")) {
                if (qaImpl != null) {
                    mQcInputBottomHolder.onQaEnable(qaImpl.getQaEnable(), false);
                }
                mQcInputBottomHolder.show(true);
            }

        }

        // Bottom buttons are shown briefly and then dismissed; right-side buttons are hidden in
        // portrait.
        mVideoHolder.continueShowBottomBtns();
        mVideoHolder.delayDismissFloatBottomBtns();

        mVideoHolder.setFloatRightBtnsVisible(false);
        mDocHolder.setFloatRightBtnsVisible(false);

        mDocHolder.showNormalScreen();
        mVideoHolder.showNormalScreen();


        mFloatHolder.processShowDocLabel();

    }


    public int getUIMode() {
        return mFloatHolder.getUIMode();
    }

    public void dismissVideoFloatButtons() {
        if (mVideoHolder != null) {
            mVideoHolder.dismisssFloatBtns();
        }
    }

    public void dismissDocFloatButtons() {
        if (mDocHolder != null) {
            mDocHolder.dismisssFloatBtns();
        }
    }


    /**
     * Sent to both chat holders so the portrait list and the landscape overlay show the same
     * message.
     */
    public void sendPublicMsg(String msg, String receiverId) {
        mChatHolder.sendPublicMsg(msg, receiverId);
        fullScreenChatHolder.sendPublicMsg(msg, receiverId);
    }

    public void showInputDialog() {
        CustomInputDialog.Builder builder = new CustomInputDialog.Builder(this);
        CustomInputDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Adds a reward danmaku; skipped entirely when the reward danmaku was never built.
     */
    @Override
    protected void addTipDanma(final String name, final long num) {
        if (mRewardDanmaku != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The sender name is shortened with formatText to 12 before the localized
                    // suffix is appended. The level comes from the total amount via
                    // getLevelByTotalReword.
                    String showName = GenseeUtils.formatText(name, 12);
                    mRewardDanmaku.addRewardDanmaku(RewardDanmaku.getLevelByTotalReword(num), showName + getResources().getString(ResManager.getStringId("gs_tip_tiped")));
                }
            });
        }

    }


    /**
     * Mirrors public chat into danmaku only while enabled; isSelfSend lets the danmaku tell the
     * user's own messages apart.
     */
    @Override
    public void onPublicChatMsg(ChatMsg chatMsg) {
        // 添加到弹幕
        if (mDanmaku!=null && isNeedShowDanmu) {
            if (isNeedShowDanmu) {
                mDanmaku.addDanmaku(chatMsg.getContent(), ((PlayerChatImpl) chatImpl).isSelfSend(chatMsg), (byte) 1);
            }
        }

    }

    /**
     * Stops video work, pauses both danmaku layers and lets the input bar react while the screen
     * is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mVideoHolder.onStop();
        pauseDanmaku();

        if (mQcInputBottomHolder != null)
            mQcInputBottomHolder.onStop();

    }

    /**
     * The float holder's size is reset and danmaku resumed only once the float holder exists; each
     * other holder is null-checked as well.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mFloatHolder != null) {
            mFloatHolder.layoutRestore();//非全屏模式下重置大小
            resumeDanmaku();
        }

        if (mVideoHolder != null) {
            mVideoHolder.onResume();
        }
        if (mQcInputBottomHolder != null) {
            mQcInputBottomHolder.onResume();
        }
    }

    /**
     * Both danmaku views are released and nulled so later pause/resume calls skip them. Then the
     * video and float holders, the Q&A queue listener and the player are torn down.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        GenseeLog.i(TAG, "onDestroy 1");
        if (mDanmakuView != null) {
            // dont forget release!
            mDanmakuView.release();
            mDanmakuView = null;
        }
        if (mRewardDanmakuView != null) {
            mRewardDanmakuView.release();
            mRewardDanmakuView = null;
        }

        removeCache();

        mVideoHolder.onDestroy();
        mFloatHolder.onDestroy();
        QaMsgQueue.getIns().setOnQaHolderListener(null);
        PlayerLive.getIns().release();
        chatImpl.release();
        qaImpl.release();
    }

    /**
     * Releases the Q&A and chat implementations, skipping any that is null.
     */
    public void removeCache() {
        if (qaImpl != null) {
            qaImpl.release();
        }
        if (chatImpl != null) {
            chatImpl.release();
        }
    }

    /**
     * Tab 1 always shows what is not on top, so it reads "doc" when video is on top and "video"
     * otherwise.
     */
    @Override
    public void onVideoTop(boolean videoTop) {
        midTabsHolder.updateTabText(1, getString(videoTop ? ResManager.getStringId("doc") : ResManager.getStringId("video")));
    }

    /**
     * Tab handling uses bit 4 of the current mode to know which media holder sits in the tab area.
     * For uiMode 4, tab 1 shows the document and tabs 2 and 3 hide it; for uiMode 0 the video
     * holder is toggled instead.
     */
    @Override
    public void onClick(View v) {
        int uiMode = mFloatHolder.getUIMode();
        GenseeLog.i(TAG, "onClick uimode = " + uiMode);
        if (v.getId() == ResManager.getId("lyTab1")) {
            if ((uiMode & 4) == 4) {
                mDocHolder.show(true);
            } else {
                mVideoHolder.show(true);
            }
            mChatHolder.show(false);
            mQcInputBottomHolder.show(false);
            mQaHolder.show(false);
            // The media tab hides the input bar, and its select index is set to 3.
            mQcInputBottomHolder.setCurSelectIndex(3);
        } else if (v.getId() == ResManager.getId("lyTab2")) {
            if ((uiMode & 4) == 4) {
                mDocHolder.show(false);
            } else {
                mVideoHolder.show(false);
            }
            mChatHolder.show(true);
            mQcInputBottomHolder.setCurSelectIndex(0);
            if (chatImpl != null) {
                mQcInputBottomHolder.onChatMode(chatImpl.getChatMode());
            }
            mQaHolder.show(false);

            // Entering chat or Q&A refreshes the input bar's history indicator for that mode.
            mQcInputBottomHolder.onHistoryPrivateMsg();


        } else if (v.getId() == ResManager.getId("lyTab3")) {
            mQcInputBottomHolder.setCurSelectIndex(2);

            if (qaImpl != null) {
                mQcInputBottomHolder.onQaEnable(qaImpl.getQaEnable(), false);
            }


            if ((uiMode & 4) == 4) {
                mDocHolder.show(false);
            } else {
                mVideoHolder.show(false);
            }
            mChatHolder.show(false);
            mQaHolder.show(true);

            mQcInputBottomHolder.onHistoryQaMsg();
        }
    }


    @Override
    public void onBackPressed() {
        // Leaves the screen only when the float holder did not handle back (for example by leaving
        // full screen) and the exit view is not showing. If either holds, the press is consumed.
        if (!(mFloatHolder.onBackNorScreen() || relExit.getVisibility() == View.VISIBLE)) {//全屏返回非全屏
            super.onBackPressed();//退出到之前界面
        }
    }

    /**************************************************** 音视频 演示 UI更新 ****************************************************/
    @Override
    public void audioOpenUI() {
        mFloatHolder.onAudioMicOpen();
    }

    @Override
    public void audioCloseUI() {
        mFloatHolder.onAudioMicClose();
    }

    @Override
    public void onAudioMicInvite(boolean isInvite) {
        mFloatHolder.onAudioMicInvite(isInvite);
    }

    @Override
    public void onVideoCameraInvite(boolean isInvite) {
        receiverLocalVideoHolder.onVideoCameraInvite(isInvite);
    }

    @Override
    public void videoCloseUI() {
        receiverLocalVideoHolder.onVideoCameraClose();
    }

    @Override
    public void videoOpenUI() {
        receiverLocalVideoHolder.onVideoCameraOpen();
    }

    /**
     * Saves tab, document and float holder state, which layout and mFloatHolder.layout read back
     * on recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        midTabsHolder.onSaveInstence(outState);
        mDocHolder.onSaveInstence(outState);
        mFloatHolder.onSaveInstence(outState);
    }

    @Override
    protected void showLinLoadPbView(int status, boolean visibility) {
        GenseeLog.i(TAG, "showLinLoadPbView netStatus:" + status + ",isShow:" + visibility);
        // Status 5 shows the disconnected view. Otherwise a live status of 4 or a visible request
        // shows the progress bar, and any other case hides the loading view.
        if (status == 5) {
            mLoadingViewHolder.showLinLoadNetDisconnected();
        } else {
            if (PlayerLive.getIns().getLiveStatus() == 4 || visibility) {
                mLoadingViewHolder.showLinLoadPb();
            } else {
                mLoadingViewHolder.show(visibility);
            }
        }
    }
}
