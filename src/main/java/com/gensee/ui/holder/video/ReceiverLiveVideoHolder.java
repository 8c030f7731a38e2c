/*
 * Drives the video area shown while watching a live broadcast. It wires the player's audio, video
 * and local-camera callbacks to the button bar, the small-window controls and the loading, pause
 * and audio-only placeholders. initComp must run first: it looks up the views, creates the touch,
 * bar and small-window helpers, and registers this object as a listener on the PlayerLive
 * singleton. Audio or video arrival, caching, resume, reconnect and status updates set or reset
 * shared flags, then all go through _processHaveAudioOpen, which picks the placeholder to show.
 * Screen-mode choices read bit flags from the LiveActivity UI mode, and the local camera holder is
 * handed in later through setReceiverLocalVideoHolder.
 */
package com.gensee.ui.holder.video;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gensee.core.PlayerLive;
import com.gensee.media.IVideoIndication;
import com.gensee.ui.BaseWatchActivity;
import com.gensee.ui.LiveActivity;
import com.gensee.ui.holder.IVDClickListener;
import com.gensee.ui.holder.ReceiverLocalVideoHolder;
import com.gensee.ui.holder.small.SmallHolder;
import com.gensee.ui.holder.small.SmallVideoViewTouchHolder;
import com.gensee.ui.holder.vdbar.ReceiverVDBarHolder;
import com.gensee.ui.view.PipViewTouchHolder;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.ResManager;
import com.gensee.view.GSVideoViewEx;
import com.gensee.wentao.R;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 收看直播对应的视频holder
 */
public class ReceiverLiveVideoHolder extends AbstractLiveVideoHolder implements
        VideoViewTouchHolder.OnVideoViewTouchListener,
        PlayerLive.OnLocalVideoListener, ReceiverVDBarHolder.OnVdBarListener, PlayerLive.OnAudioVideoListener,
        SmallHolder.OnSmallHolderListener,
        SmallVideoViewTouchHolder.OnSmallFullScreenSmallListener {

    protected static final String TAG = "ReceiverLiveVideoHolder";
    private GSVideoViewEx mVideoView;
    private RelativeLayout mRlAllVideoView;
    private SmallVideoViewTouchHolder mVideoViewTouchHolder;
    /** 视频上的所有按钮 */
    private ReceiverVDBarHolder mVdBarHolder;

    private ImageView imgAudioDefView;
    private ImageView mPipSwitch;
    private RelativeLayout rlActived;
    private ReceiverLocalVideoHolder receiverLocalVideoHolder;
    private View txtVideoDef;
    private View defView;
    private View livePauseTv;// 暂停标志
    private View mPauseView;
    private PipViewTouchHolder mPipViewTouchHolder;
    private View llHaveNoVideo;
    /**
     * True while the user has turned video off with the switch. It keeps the switch button visible
     * when caching starts.
     */
    private boolean bVideoSwitchClicke;
    private SmallHolder mSmallHolder;
    /**
     * Set true in onResume and false in onStop. While it is false, local video callbacks and
     * activedSelf return early, and _processHaveAudioOpen shows the loading view.
     */
    private AtomicBoolean bResume = new AtomicBoolean(false);
    /**
     * Becomes true on the first audio report after a reset. Reconnect, resume and caching start
     * clear it, so the next report triggers a new placeholder decision.
     */
    private boolean bReceiverAudioNotify = false;
    private boolean bReceiverVideoNotify = false;
    /**
     * While true, video reports are ignored, so the video flag cannot be set during caching.
     */
    private boolean bReceiverAvCaching = false;
    private boolean isPIPVideo;
    /**
     * Records that entering the small full-screen view reopened video the user had switched off,
     * so processSmallVideoViewSwitch can close it again on the way back to normal screen.
     */
    private boolean bFullScreenDisplay;

    public ReceiverLiveVideoHolder(View rootView, Object data) {
        super(rootView, data);
    }

    /**
     * A tap on the video layout reveals both the bar's floating buttons and the small-window open
     * buttons, the same as a single tap reported through the touch holder.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.videoLayout) {
            mVdBarHolder.showFloatBtns();
            mSmallHolder.showOpenSmallFloatBtns();
        }
    }

    protected void initData(Object data) {
    }

    @Override
    protected void initComp(Object data) {
        super.initComp(data);
        mRlAllVideoView = (RelativeLayout) findViewById(ResManager.getId("rlVideoView"));
        // The context must be a BaseWatchActivity; it is handed this same video view on the next
        // line.
        mVideoView = (GSVideoViewEx) findViewById(ResManager.getId("videoView"));
        ((BaseWatchActivity) getContext()).setVideoView(mVideoView);

        txtVideoDef = findViewById(ResManager.getId("txtVideoDef"));
        mRlAllVideoView.setLongClickable(true);

        showVideoDefTxt(false);

        // The touch holder receives every touch on the video layer and reports single taps, double
        // taps and small-window events back to this class.
        mVideoViewTouchHolder = new SmallVideoViewTouchHolder(rootView, data);
        mVideoViewTouchHolder.setOnVideoViewTouchListener(this);
        mVideoViewTouchHolder.setOnSmallFullScreenSmallListener(this);
        mRlAllVideoView.setOnTouchListener(mVideoViewTouchHolder);
        mVdBarHolder = new ReceiverVDBarHolder(getRootView(), null);
        mVdBarHolder.setOnVdBarListener(this);
        rlActived = (RelativeLayout) findViewById(ResManager.getId("actived_rl"));
        PlayerLive.getIns().setOnLocalVideoListener(this);

        imgAudioDefView = (ImageView) findViewById(ResManager.getId("ivAudioDef"));
        imgAudioDefView.setSelected(false);//默认显示语音默认图片

        defView = findViewById(ResManager.getId("relDef"));// 默认view

        PlayerLive.getIns().setOnAudioVideoListener(this);

        mPauseView = findViewById(ResManager.getId("live_pause_ly"));
        livePauseTv = findViewById(ResManager.getId("live_pause_tv"));
        llHaveNoVideo = findViewById(R.id.ll_have_no_video);

        // Created last because the touch holder's small-view events are routed to it on the
        // following line. Its own open, close and switch events come back here through
        // OnSmallHolderListener.
        mSmallHolder = new SmallHolder(rootView, null);
        mSmallHolder.setOnSmallHolderListener(this);
        mVideoViewTouchHolder.setOnSmallViewEventListener(mSmallHolder);
    }

    public void renderDefault() {
        mVideoView.renderDefault();
    }

    /** 设置默认图片显示 */
    private void setImgAudoiDefViewSelect(boolean isSelect) {
        imgAudioDefView.setSelected(isSelect);
    }

    @Override
    public void layout(RelativeLayout.LayoutParams params) {
        super.layout(params);
        // The 50 ms delay lets the new root params take effect before showVideoView copies the
        // root's width and height onto the video layer.
        postDelayed(new Runnable() {
            public void run() {
                showVideoView(true);// 更新TextureView,确保在布局生效后
            }
        }, 50);
    }

    @Override
    public IVideoIndication getVideoView() {
        return mVideoView;
    }

    @Override
    public void setImageHandVisible(boolean visibility) {
        mVdBarHolder.setImageHandVisible(visibility);
    }

    @Override
    public void onMicOpen() {
    }

    /**
     * Code 2 with true is forwarded to the bar's listener, while onCloseSamll sends code 1 with
     * false. All three handlers need setVDListener to have been called first.
     */
    @Override
    public void onOpenSmall() {
        mVdBarHolder.getListener().onFullScreenVDClick(2, true);
    }

    @Override
    public void onCloseSamll() {
        mVdBarHolder.getListener().onFullScreenVDClick(1, false);
    }

    @Override
    public void onSwitchSmall() {
        mVdBarHolder.getListener().onFullContentSwitch(1);
    }

    /**
     * Portrait coordinates live in the touch holder. positionSmallVideoView reads them as the
     * small window's margins, and these accessors let callers save and restore them.
     */
    public void initSmallPosition() {
        if (mVideoViewTouchHolder != null) {
            mVideoViewTouchHolder.initPosition();
        }
    }

    public int getPortraitLeft() {
        return mVideoViewTouchHolder.getPortraitLeft();
    }

    public int getPortraitTop() {
        return mVideoViewTouchHolder.getPortraitTop();
    }

    public void setPortraitLeftAndTop(int left, int top) {
        mVideoViewTouchHolder.setPortraitLeftAndTop(left, top);
    }

    /**
     * Leaves child order alone when UI mode has bit 1 set and bit 2 clear. Otherwise the doc
     * layout is moved to come right after the video root, so it is drawn above the video. Example:
     * children [doc, A, video] give videoViewIndex 2; removing doc makes [A, video], and re-adding
     * at index 2 gives [A, video, doc].
     */
    private void processSmallAndEffectPosition() {
        int mode = ((LiveActivity) getContext()).getUIMode();
        if ((mode & 1) == 1
                && (mode & 2) != 2) {
            return;
        }
        if (rootView.getParent() != null) {
            RelativeLayout rlBig = (RelativeLayout) rootView.getParent();
            View view = rlBig.findViewById(R.id.docLayout);

            int parentViewIndex = rlBig.indexOfChild(view);
            int videoViewIndex = rlBig.indexOfChild(rootView);
            if (parentViewIndex <= videoViewIndex) {
                rlBig.removeView(view);
                rlBig.addView(view, videoViewIndex);
            }
        }
    }

    /**
     * On entry, this shows the holder, sizes and places it as the small window, shows the
     * right-side controls and hides the open-small button. If the switch says video is closed,
     * video is reopened and bFullScreenDisplay remembers it. On exit, it only hides the holder and
     * the right-side controls.
     */
    public void onFullScreenSmallView(boolean isSamllFull) {
        if (isSamllFull) {
            show(true);
            positionSmallVideoView();
            mSmallHolder.setRlScreenRightVisibility(true);
            setImgOpenSmallVisible(false);

            if (mVdBarHolder.isVideoSwitchSelected()) {
                bFullScreenDisplay = true;
                PlayerLive.getIns().setVideoClose(false);
                mVdBarHolder.showAudioDefView(false);
            }
        } else {
            show(false);
            mSmallHolder.setRlScreenRightVisibility(false);
        }
    }

    private void positionSmallVideoView() {
        // Height is 16:9 of the width with integer division: width 320 gives 180, and 321 also
        // gives 180. Going through layout means the video layer is resized 50 ms later.
        int width = GenseeUtils.getWidth3to10Rate(getContext());
        int height = width * 9 / 16;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        params.width = width;
        params.height = height;
        params.topMargin = mVideoViewTouchHolder.getPortraitTop();
        params.leftMargin = mVideoViewTouchHolder.getPortraitLeft();

        layout(params);
    }

    /**
     * True exactly when bit 1 is set and bit 2 is clear. Modes 1 and 5 give true; modes 3 and 0
     * give false.
     */
    @Override
    public boolean isMove() {
        int mode = ((LiveActivity) getContext()).getUIMode();
        return (mode & 1) == 1
                && (mode & 2) != 2;
    }

    @Override
    public void onFullScreenSmallMoveTo(int left, int top) {

        // Acts only when bit 2 is clear and bit 8 is set. It edits the root's current params in
        // place, so the root must already carry RelativeLayout params.
        int mode = ((LiveActivity) getContext()).getUIMode();
        if ((mode & 2) != 2
                && (mode & 8) == 8) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootView
                    .getLayoutParams();
            params.leftMargin = left;
            params.topMargin = top;
            rootView.setLayoutParams(params);

        }
    }

    @Override
    public void onSmallViewDoubleClick() {
        onSwitchSmall();
    }

    /** 处理小视频播放相关的逻辑 */
    private void processSmallVideoViewSwitch() {
        // Undoes the reopen made in onFullScreenSmallView, only when that reopen happened and the
        // switch still says video is closed.
        if (bFullScreenDisplay && mVdBarHolder.isVideoSwitchSelected()) {
            PlayerLive.getIns().setVideoClose(true);
            bFullScreenDisplay = false;
            mVdBarHolder.showAudioDefView(true);
        }
    }

    @Override
    public void showFullScreen() {
        // The root params must be set before showVideoView, which copies the root's width and
        // height; here both are MATCH_PARENT.
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        showVideoView(true);
        setImgOpenDocStatus();
        processSmallAndEffectPosition();
    }

    @Override
    public void showNormalScreen() {
        // Leaves the root's size untouched. It only refreshes the open-small button, hides the
        // right-side controls and closes any video reopened for the small view.
        setImgOpenDocStatus();

        mSmallHolder.setRlScreenRightVisibility(false);
        processSmallVideoViewSwitch();
    }

    private void setImgOpenDocStatus() {
        // The button shows when bit 1 is set and bit 8 is clear: modes 1 and 3 show it, mode 9
        // hides it.
        int mode = ((LiveActivity) getContext()).getUIMode();
        boolean isShow = (mode & 1) == 1
                && (mode & 8) != 8;
        setImgOpenSmallVisible(isShow);

    }

    public void setImgOpenSmallVisible(boolean visible) {
        mSmallHolder.setImgOpenVisibility(visible);
        // Showing the button also restarts the auto-hide cycle, so it appears and then fades
        // together with the floating buttons.
        if (visible) {
            continueShowBtn();
            delayDismissFloatBtns();
        }
    }

    @Override
    public void setVDListener(IVDClickListener listener) {
        mVdBarHolder.setVDListener(listener);
    }

    /**
     * Each floating-button operation is applied to both the bar and the small-window holder so
     * their buttons stay in step.
     */
    @Override
    public void delayDismissFloatBtns() {
        mVdBarHolder.delayDismissFloatBtns();
        mSmallHolder.delayOpenSmallDismissFloatBtns();
    }

    @Override
    public void continueShowBtn() {
        mVdBarHolder.continueShowBtn();
        mSmallHolder.continueOpenSmallShowBtn();
    }

    @Override
    public void dismisssFloatBtns() {
        mVdBarHolder.dismisssFloatBtns();
        mSmallHolder.dismisssOpenSmallFloatBtns();
    }

    @Override
    public void show(boolean isShow) {
        GenseeLog.d(TAG, "show isShow = " + isShow);
        ((LiveActivity) getContext()).getUIMode();

        // Marks the audio placeholder selected and makes the pause text visible whatever isShow
        // is. Only the holder and video-layer visibility follow the argument.
        imgAudioDefView.setSelected(true);
        isPIPVideo = false;
        livePauseTv.setVisibility(View.VISIBLE);
        super.show(isShow);
        showVideoView(isShow);
    }

    private void showVideoDefTxt(boolean isShow) {
        txtVideoDef.setVisibility(View.GONE);
    }

    @Override
    public void onContentSwitchClick() {
        mVdBarHolder.getListener().onFullContentSwitch(1);
    }

    @Override
    public void onHandClick() {
    }

    @Override
    public void continueShowBottomBtns() {
        mVdBarHolder.continueShowBottomBtns();
    }

    @Override
    public void dismissOwnBtn() {
        mVdBarHolder.dismissOwnBtn();
        mSmallHolder.dismissOpenSmallOwnBtn();
    }

    @Override
    public void delayDismissFloatBottomBtns() {
        mVdBarHolder.delayDismissFloatBottomBtns();
    }

    @Override
    public void onRewardClick() {

    }

    @Override
    public void onShowFloatTitle(int type) {
        mVdBarHolder.getListener().onFloatBtnShow(1, type);
    }

    @Override
    public void onShowInputDialog() {
        ((LiveActivity) getContext())
                .showInputDialog();
    }

    @Override
    public void onRoomJoinSuccess() {
        // The player's local texture view is cleared before the local holder attaches its own. The
        // video layer is then shown in its non-picture-in-picture state.
        showVideoDefTxt(true);
        setReceiverLocalTextureVideoView();// 进入房间第一次设置
        switchVideoView(false);
    }

    @Override
    public void onRoomReconnect() {
        // Forgetting both arrival flags makes the loading view show until audio or video is
        // reported again.
        showVideoDefTxt(false);
        showVideoSwitchBtn(false);
        bReceiverAudioNotify = false;
        bReceiverVideoNotify = false;
        _processHaveAudioOpen();
    }

    private void showVideoSwitchBtn(boolean isShow) {// 这个没有隐藏
    }

    public void onVideoStart() {
        // The layer is shown and reset to the default frame before the default overlay is hidden.
        showVideoView(true);
        renderDefault();
        showDefView(false);
    }

    public void onVideoEnd() {
        // Clearing the video flag before the refresh makes the placeholder fall back to audio-only
        // or loading, depending on the audio flag.
        bReceiverVideoNotify = false;
        showDefView(true);
        bReceiverVideoNotify = false;
        _processHaveAudioOpen();
    }

    private void showDefView(boolean isShow) {
        defView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    private void switchVideoView(boolean isPip) {
        showVideoView(!isPip);
    }

    // 显示时让视频层大小跟随根布局
    private void showVideoView(boolean isVisibility) {
        // Visibility is read back so sizing happens only when the layer is visible. The copied
        // size may be a pixel count or MATCH_PARENT (-1), and the root must already have layout
        // params.
        mRlAllVideoView.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
        if (mRlAllVideoView.getVisibility() == View.VISIBLE) {
            ViewGroup.LayoutParams params = mRlAllVideoView.getLayoutParams();
            params.width = rootView.getLayoutParams().width;
            params.height = rootView.getLayoutParams().height;
            mRlAllVideoView.setLayoutParams(params);
        }
    }

    @Override
    public void setOrientation(int screentOrientation) {
        // The local preview is updated first. Re-running show with the current root visibility
        // then resizes the video layer before the touch holder adjusts to the new orientation.
        if (receiverLocalVideoHolder != null) {
            receiverLocalVideoHolder.setOrientation(screentOrientation);
        }
        show(rootView.getVisibility() == View.VISIBLE);// 翻页位置纠错点
        if (mVideoViewTouchHolder != null) {
            mVideoViewTouchHolder.setOrientation(screentOrientation);
        }
    }

    @Override
    public void onResume() {
        // Set first so that activedSelf does not return early.
        bResume.set(true);
        // If the camera is open, the local preview is restored via activedSelf. Otherwise it is
        // restored but shrunk to 1x1 pixel, which keeps it attached but effectively hidden. This
        // requires a local holder already set, with RelativeLayout params on its root.
        if (PlayerLive.getIns().isVideoCameraOpen()) {
            activedSelf(false);
        } else {
            receiverLocalVideoHolder.restoreView();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) receiverLocalVideoHolder
                    .getRootView().getLayoutParams();
            params.width = 1;
            params.height = 1;
            receiverLocalVideoHolder.getRootView().setLayoutParams(params);
        }
        bReceiverAudioNotify = false;
        bReceiverVideoNotify = false;
        _processHaveAudioOpen();
    }

    /**
     * Does nothing before onResume or without a local holder. Otherwise it shows the preview only
     * if the camera is open, then detaches its root from rlActived and restores it.
     */
    public void activedSelf(boolean isActived) {
        if (receiverLocalVideoHolder != null) {
            if (!bResume.get()) {
                return;
            }
            if (PlayerLive.getIns().isVideoCameraOpen()) {
                receiverLocalVideoHolder.show(true);
            }
            rlActived.removeView(receiverLocalVideoHolder.getRootView());
            receiverLocalVideoHolder.restoreView();
        }
    }

    @Override
    public void onStop() {
        // Cleared first, so local video callbacks and activedSelf do nothing until the next
        // onResume.
        bResume.set(false);
        rlActived.removeAllViews();
        receiverLocalVideoHolder.removeView();
    }

    @Override
    public void onDestroy() {
        receiverLocalVideoHolder.getlocalTextureVideoView();
    }

    @Override
    public void onVideoViewSingleClick() {
        mVdBarHolder.showFloatBtns();
        mSmallHolder.showOpenSmallFloatBtns();
    }

    @Override
    public void onVideoViewDoubleClick() {
        // Debounced through the bar's shared nLastTime, which is updated only when the switch
        // happens. With a last time of 10000, a tap at 10300 is ignored; one at 10600 switches and
        // stores 10600.
        long nCurTime = Calendar.getInstance().getTimeInMillis();
        long nSpace = nCurTime - mVdBarHolder.nLastTime;
        if (nSpace >= 500) {
            onSwitchToFullScreen();
            mVdBarHolder.nLastTime = nCurTime;
        }
    }

    /**
     * The loading state is shown in two places at once: the bar's default view and the activity's
     * progress bar.
     */
    private void processLoadingView(boolean isShow) {
        mVdBarHolder.showDefView(isShow);
        ((LiveActivity) getContext()).showLinLoadPbView(isShow);
    }

    @Override
    public void onSwitchToFullScreen() {
        mVdBarHolder.getListener().onSwitchToFull(1);
    }

    public void setReceiverLocalVideoHolder(
            ReceiverLocalVideoHolder receiverLocalVideoHolder) {
        this.receiverLocalVideoHolder = receiverLocalVideoHolder;
    }

    private void setReceiverLocalTextureVideoView() {
        // Clearing first leaves no local view registered with the player when no local holder has
        // been set.
        PlayerLive.getIns().setLocalTextureVideoView(null);
        if (receiverLocalVideoHolder != null) {
            receiverLocalVideoHolder.setLocalTextureVideoView();
        }
    }

    @Override
    public void onLocalVideoOpen() {
        if (!bResume.get()) {
            return;
        }
        receiverLocalVideoHolder.onVideoOpen();
    }

    @Override
    public void onLocalVideoClose() {

        // Resetting the position is queued even while stopped, so the preview is in its default
        // place on the next resume. Hiding it is queued only while resumed.
        post(new Runnable() {

            @Override
            public void run() {
                receiverLocalVideoHolder.initDefaultPosition();
            }
        });
        if (!bResume.get()) {
            return;
        }

        post(new Runnable() {

            @Override
            public void run() {
                receiverLocalVideoHolder.show(false);
            }
        });
    }

    /** 重置窗口位置，小窗时需要调用 */
    public void initReceiverLocalPosition() {
        receiverLocalVideoHolder.initDefaultPosition();
    }

    @Override
    public void showVideoFloatBtn(int nType) {
        mVdBarHolder.showVideoFloatBtn(nType);
    }

    @Override
    public void onVideoSwitchClick(View v) {
        // Ignored while reconnecting. The clicked view's selected state is the toggle: selected
        // means the user closed video, which also renders the default frame and shows the no-video
        // layout.
        if (PlayerLive.getIns().isReconnecting()) {
            return;
        }

        if (v.isSelected()) {
            v.setSelected(false);
            PlayerLive.getIns().setVideoClose(false);
            llHaveNoVideo.setVisibility(View.GONE);
            llHaveNoVideo.setSelected(false);
            bVideoSwitchClicke = false;
        } else {
            v.setSelected(true);
            PlayerLive.getIns().setVideoClose(true);
            renderDefault();
            llHaveNoVideo.setVisibility(View.VISIBLE);
            llHaveNoVideo.setSelected(true);
            bVideoSwitchClicke = true;
        }

    }

    private boolean isIFrame(byte[] buffer) {
        int FLV_NALU_SPS = 7;
        int FLV_NALU_PPS = 8;
        // Reads the H.264 NAL unit type from the low five bits of byte 4, just past a four-byte
        // prefix, and matches types 7 and 8 (SPS and PPS). The buffer needs at least five bytes.
        byte temp = buffer[0 + 4];
        int naluType = (temp & 0x1F);
        if (naluType == FLV_NALU_SPS || naluType == FLV_NALU_PPS) {
            return true;
        }
        return false;
    }

    public void setFloatBottomBtnsVisible(boolean visible) {
        mVdBarHolder.setFloatBottomBtnsVisible(visible);
    }

    public void setFloatRightBtnsVisible(boolean isVisible) {
        mVdBarHolder.setFloatRightBtnsVisible(isVisible);
    }

    @Override
    public boolean isTouch() {
        // Returns false without a listener. Otherwise it returns true only when bits 1 and 2 are
        // both set: mode 3 gives true, modes 1 and 2 give false.
        if (mVdBarHolder.getListener() == null) {
            return false;
        }
        int uiMode = mVdBarHolder.getListener().getUIMode();
        if ((uiMode & 1) != 1) {
            return false;
        }
        return (uiMode & 2) == 2;
    }

    /**
     * Changes nothing while the activity reports no network. Live status 2 wins over everything
     * else. Otherwise, being stopped, or having neither flag, shows loading. Audio without video
     * shows the audio placeholder, and any video shows neither.
     */
    private void _processHaveAudioOpen() {
        if (((LiveActivity) getContext()).isNoNet()) {
            return;
        }
        if (((LiveActivity) getContext()).getLiveStatus() == 2)
        {
            // Clearing the video flag during a pause lets the next onReceiverVideo trigger a
            // refresh once the stream returns.
            bReceiverVideoNotify = false;
            mPauseView.setVisibility(View.VISIBLE);
            processLoadingView(false);
            mVdBarHolder.showAudioDefView(false);
            return;
        }

        mPauseView.setVisibility(View.GONE);
        if (!bResume.get()) {// stop状态固定显示预初始化主题
            processLoadingView(true);
            mVdBarHolder.showAudioDefView(false);
        } else {
            boolean isVideoOpen = bReceiverVideoNotify;
            if (bReceiverAudioNotify && !isVideoOpen) {// 有语音无视频的情况
                processLoadingView(false);
                mVdBarHolder.showAudioDefView(true);
            } else if (!(isVideoOpen || bReceiverAudioNotify)) {// 都不显示的情况
                processLoadingView(true);
                mVdBarHolder.showAudioDefView(false);
            } else {// 有视频的情况
                processLoadingView(false);
                mVdBarHolder.showAudioDefView(false);
            }
        }
    }

    private void processHaveAudioOpen() {
        // Player callbacks use this queued form, so view changes run later through post rather
        // than inside the callback.
        post(new Runnable() {

            @Override
            public void run() {
                _processHaveAudioOpen();
            }
        });
    }

    @Override
    public void onReceiverAudio() {
        // Only the first report after a reset refreshes the view. Repeats are ignored until
        // caching start, reconnect or resume clears the flag.
        if (!bReceiverAudioNotify) {
            GenseeLog.d(TAG, " onReceiverAudio bReceiverAudioNotify = "
                    + bReceiverAudioNotify);
            bReceiverAudioNotify = true;
            processHaveAudioOpen();
        }
    }

    @Override
    public void onReceiverVideo() {
        // The first video report after a reset also reveals the video switch button.
        if (!bReceiverVideoNotify && !bReceiverAvCaching) {
            GenseeLog.d(TAG, " onReceiverVideo bReceiverVideoNotify = "
                    + bReceiverVideoNotify);
            bReceiverVideoNotify = true;
            mVdBarHolder.setImgVideoSwitchVisible(true);
            processHaveAudioOpen();
        }
    }

    @Override
    public void onCaching(boolean isCaching) {
        GenseeLog.d(TAG, " onCaching isCaching = " + isCaching);
        // Caching start clears both flags and hides the switch unless the user closed video with
        // it. Caching end only clears bReceiverAvCaching, so loading stays until audio or video is
        // reported again.
        if (isCaching) {
            if (!bVideoSwitchClicke) {
                mVdBarHolder.setImgVideoSwitchVisible(false);
            }
            bReceiverVideoNotify = false;
            bReceiverAudioNotify = false;
        }

        bReceiverAvCaching = isCaching;
        processHaveAudioOpen();
    }

    /** 底部拖动条时根据视频层大小调整margin */
    public void setBottomAndLeftMargin(int left, int bottom) {
        mVideoViewTouchHolder.setBottomAndLeftMargin(left, bottom);
    }

    public void updateStatus(int status) {
        // Any non-zero status selects the audio placeholder image. The placeholder choice is then
        // rerun immediately rather than queued.
        setImgAudoiDefViewSelect(0 != status);
        _processHaveAudioOpen();
    }

    @Override
    public void updateHand(String password, boolean isOpen) {
        mVdBarHolder.updateHand(password, isOpen);
    }

    @Override
    public void onSaveInstence(final Bundle outState) {
        super.onSaveInstence(outState);
        // Besides the base state, the touch holder's small-window position is saved;
        // onRestoreInstanceState hands it back through layoutRestore.
        mVideoViewTouchHolder.onSaveInstence(outState);
    }

    @Override
    public void onRestoreInstanceState(final Bundle oldInstanceState) {
        if (mVideoViewTouchHolder != null) {
            mVideoViewTouchHolder.layoutRestore(oldInstanceState);
        }
    }

    public void showRewardBtn(boolean show) {
        mVdBarHolder.showRewardBtn(show);
    }

    public void showFullScreenSmallView() {
        // Code 1 with true is forwarded to the bar's listener, which must already be set.
        mVdBarHolder.getListener().onFullScreenVDClick(1, true);
    }

}
