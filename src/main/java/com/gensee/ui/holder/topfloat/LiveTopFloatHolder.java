/*
 * Runs the title bar and floating controls of a live-class screen, where a video pane and a
 * document pane share the display. Clicks open the "more" and quality popups, toggle danmaku and
 * close tips. Callbacks from the two holders (registered through setVideoHolder and setDocHolder)
 * and from PlayerLive (hand raise, mic, quality) update the layout and the inherited uimode bit
 * field. In that field, bit 1 marks full screen, bit 2 marks the video filling full screen, bit 4
 * puts the video on top in the normal layout, and bit 8 marks full-screen small-window mode. isTop
 * and layoutRestore read these bits to decide which pane gets the buttons, hand counter and
 * layouts. Both holders must be set before most handlers run, because those handlers call them
 * without null checks.
 */
package com.gensee.ui.holder.topfloat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.core.PlayerLive;
import com.gensee.ui.BaseActivity;
import com.gensee.ui.LiveActivity;
import com.gensee.ui.holder.IVDClickListener;
import com.gensee.ui.holder.doc.AbstractLiveDocHolder;
import com.gensee.ui.holder.doc.ReceiverLiveDocHolder;
import com.gensee.ui.holder.idc.IdcBaseHolder;
import com.gensee.ui.holder.pad.PadMicHolder;
import com.gensee.ui.holder.video.AbstractLiveVideoHolder;
import com.gensee.ui.holder.video.ReceiverLiveVideoHolder;
import com.gensee.ui.view.PopMore;
import com.gensee.ui.view.PopQuality;
import com.gensee.utils.AnimationUtils;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeToast;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.PreferUtil;
import com.gensee.utils.ResManager;
import com.gensee.wentao.R;

/**
 * 直播标题操作栏和换张操作浮标
 */
public class LiveTopFloatHolder extends AbstractViewTopFloatHolder implements
        PopMore.OnMoreItemClick, IVDClickListener, PlayerLive.OnRoomHandupListener, PopQuality.OnQualityClick {

    protected static final String TAG = "LiveTopFloatHolder";

    public static final int TITLE_MAX_OR = 12;
    public static final int TITLE_MAX_LAND = 25;

    private ImageView ivVideoHaveClose;
    private ImageView imgDanmaku;
    private TextView tvVideoHave;
    private RelativeLayout rlVideoHave;

    private PopMore popMore;
    private PopQuality popQuality;
    private View imgQuality;

    private AbstractLiveDocHolder mdDocHolder;
    private AbstractLiveVideoHolder mVideoHolder;
    private IVideoDocSwitcher switcher;

    private View linMicBar;

    private IdcBaseHolder mIdcHolder;

    private Runnable micTimeRunnable;
    private MyRunnable micVlolumeRun;

    private View lin_title_text;

    /**
     * Seconds left in the hand-raise countdown shown on the top pane; 0 means no countdown is
     * running.
     */
    private int handCount = 0;
    /**
     * Created on the first updateHandTime call and reused afterwards, so removeCallbacks on this
     * one instance stops the countdown.
     */
    private Runnable handUpdateRunnable;

    // 是否高清
    private boolean isHD = true;
    /**
     * Set when the title bar is animated away as the top pane hides its buttons; while it is set,
     * showMoreWindow and showQualityWindow return without opening anything.
     */
    private boolean bTitleBarExit = false;
    private boolean isHaveNewHongbao; // 是否有新的红包
    private ImageView imgMic;

    private PadMicHolder mPadMicHolder;

    public interface IVideoDocSwitcher {
        void onVideoTop(boolean isTrue);
    }

    abstract class MyRunnable implements Runnable {
        protected int intTmp;
    }

    public LiveTopFloatHolder(View convertView, Object obj) {
        super(convertView, obj);
    }

    /**
     * Registers this object as the holder's listener so the video pane's float-button and
     * full-screen callbacks arrive here.
     */
    public void setVideoHolder(AbstractLiveVideoHolder holder) {
        this.mVideoHolder = holder;
        mVideoHolder.setVDListener(this);
    }

    public void setDocHolder(AbstractLiveDocHolder holder) {
        this.mdDocHolder = holder;
        mdDocHolder.setVDLisener(this);
    }

    /**
     * A different holder replacing the current one hides the old one first; passing the same
     * instance again leaves it untouched.
     */
    public void setIdcHolder(IdcBaseHolder idcHolder) {
        if (mIdcHolder != null && !mIdcHolder.equals(idcHolder)) {
            mIdcHolder.show(false);
        }
        this.mIdcHolder = idcHolder;
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the branches below only cover buttons bound in
        // initComp.
        super.onClick(v);
        //隐藏相应button
        if (v.getId() == ResManager.getId("video_have_close_iv")) {
            rlVideoHave.setVisibility(View.GONE);
            // Cancels the pending auto-hide so a dismissed tip is not hidden again later by a
            // stale callback.
            removeCallbacks(videoHaveRunnable);
        } else if (v.getId() == ResManager.getId("imgDanmaku")) {
            // The button's selected state is the on/off flag passed to the activity, so each tap
            // flips danmaku.
            imgDanmaku.setSelected(!imgDanmaku.isSelected());
            ((LiveActivity) getContext())
                    .showDanmaku(imgDanmaku.isSelected());
        } else if (v.getId() == ResManager.getId("imgMore")) {
            showMoreWindow(v);
        } else if (v.getId() == ResManager.getId("gs_imgMic")) {
            PlayerLive.getIns().acceptOpenMic(false);
        } else if (v.getId() == ResManager.getId("imgQuality")) { //设置清晰度
            showQualityWindow(v);
        }
    }

    /**
     * 点击清晰度调节按钮
     *
     * @param v
     */
    public void showQualityWindow(View v) {

        // No popup opens while the title bar is being hidden.
        if (bTitleBarExit) {
            return;
        }

        // A fresh popup is built on each call, seeded with the current isHD so it shows the active
        // quality.
        popQuality = new PopQuality(getContext(), this, isHD);
        popQuality.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Dismissing restarts the video holder's delayed hiding of its float buttons,
                // whichever pane is on top.
                mVideoHolder.delayDismissFloatBtns();
            }
        });

        if (!popQuality.isShowing()) {
            popQuality.showWindow(v);
            // Keeps the top pane's buttons visible while the popup is open; isTop(1) true means
            // video is on top, otherwise the document is.
            if (isTop(1)) {
                mVideoHolder.continueShowBtn();
            } else {
                mdDocHolder.continueShowBtn();
            }
        }
    }

    public void showMoreWindow(View v) {

        if (bTitleBarExit) {
            return;
        }

        // Only a click that comes from imgMore itself keeps the pane's buttons visible; other
        // views passed in open the popup without that.
        boolean showBubble = false;
        if (v.getId() == ResManager.getId("imgMore")) {
            showBubble = true;
        }

        popMore = new PopMore(getContext(), this);
        popMore.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mVideoHolder.delayDismissFloatBtns();
            }
        });

        if (!popMore.isShowing()) {
            // The popup is always anchored to imgMore, whatever view was passed in.
            popMore.showWindow(imgMore, true);
            if (showBubble) {
                if (isTop(1)) {
                    mVideoHolder.continueShowBtn();
                } else {
                    mdDocHolder.continueShowBtn();
                }
            }
        }
    }

    @Override
    protected void initComp(Object obj) {

        // obj must implement IVideoDocSwitcher, or this cast throws ClassCastException.
        switcher = (IVideoDocSwitcher) obj;
        // titleBar, imgBack, imgMore and txtTitle are inherited fields; the last three are looked
        // up inside the title bar layout.
        titleBar = (View) findViewById(ResManager.getId("titleLayout"));

        imgBack = (ImageView) titleBar.findViewById(ResManager.getId("imgBack"));
        imgMore = (ImageView) titleBar.findViewById(ResManager.getId("imgMore"));
        txtTitle = (TextView) titleBar.findViewById(ResManager.getId("gs_tv_title"));
        lin_title_text = (View) findViewById(R.id.lin_title_text);

        imgBack.setOnClickListener(this);
        imgMore.setOnClickListener(this);

        rlVideoHave = (RelativeLayout) findViewById(ResManager.getId("video_have_rl"));
        tvVideoHave = (TextView) findViewById(ResManager.getId("video_have_tv"));
        ivVideoHaveClose = (ImageView) findViewById(ResManager.getId("video_have_close_iv"));
        ivVideoHaveClose.setOnClickListener(this);

        imgDanmaku = (ImageView) findViewById(ResManager.getId("imgDanmaku"));
        imgDanmaku.setOnClickListener(this);
        imgQuality = findViewById(ResManager.getId("imgQuality"));
        imgQuality.setOnClickListener(this);

        // Registers for room hand-raise events, which arrive in onRoomHandup.
        PlayerLive.getIns().setOnRoomHandupListener(this);

        // Mic-level view wrapper; showMicLevel and closeMicLevel only toggle its visibility.
        mPadMicHolder = new PadMicHolder(findViewById(R.id.pad_mic_rel),null);
    }

    @Override
    protected void initData(Object obj) {
    }

    public void updateTitle(String title, int duation) {
        txtTitle.setText(title);
    }

    /**
     * Both holders get the hand button, so it is present whichever pane is in front.
     */
    private void showHand() {
        mVideoHolder.setImageHandVisible(true);
        mdDocHolder.setImageHandVisible(true);
    }

    @Override
    public void showFullScreen(boolean isFullScreen) {
        if (isFullScreen) {
            rootView.setLayoutParams(getFullParam());
        } else {
            // Leaving full screen also clears bit 8, so the small-window mode does not carry over
            // into the normal layout.
            uimode = uimode & ~8;
            rootView.setLayoutParams(getTopLayoutParam());
        }
        // Both stored picture-in-picture margins are reset to -1 on every switch, in either
        // direction, before the base class applies the change.
        PreferUtil.getIns().putInt("KEY_PIP_TOP_MARGIN", -1);
        PreferUtil.getIns().putInt("KEY_PIP_LEFT_MARGIN", -1);
        super.showFullScreen(isFullScreen);
    }

    // 0:未开始，1:直播中，2:暂停中，3:已结束
    public void receiveState(int state) {
        // States outside 0..3 keep this default, the not-started icon.
        String key = "eschool_class_unstart";

        if (state == 0) {
            key = "eschool_class_unstart";
        } else if (state == 1) {
            key = "eschool_class_ing";
            // The hand button is shown for live and paused classes; unstarted and ended states
            // leave it as it was.
            showHand();
        } else if (state == 2) {
            key = "eschool_class_pause";
            showHand();
        } else if (state == 3) {
            key = "eschool_class_end";
        }

        // Bounds are set to the intrinsic size because setCompoundDrawables draws with the
        // drawable's existing bounds.
        Drawable drawable = ResManager.getDrawable(key);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        txtTitle.setCompoundDrawables(null, null, drawable, null);

        // The cast assumes any video holder set here is a ReceiverLiveVideoHolder.
        if (mVideoHolder != null) {
            ((ReceiverLiveVideoHolder) mVideoHolder).updateStatus(state);
        }
    }

    /**
     * Each popup is dismissed and its reference dropped only if it is showing; a hidden popup
     * keeps its reference.
     */
    public void dismissPopMore() {
        if (popMore != null && popMore.isShowing()) {
            popMore.dismiss();
            popMore = null;
        }
        if (popQuality != null && popQuality.isShowing()) {
            popQuality.dismiss();
            popQuality = null;
        }
    }


    private void closeMicLevel() {
        mPadMicHolder.setMicVisible(false);
    }

    public void showMicLevel() {
        mPadMicHolder.setMicVisible(true);
    }

    /**
     * Hides the tip bar; showAutoCloseTip posts it after 5000 ms, and the close button removes it.
     */
    private Runnable videoHaveRunnable = new Runnable() {

        @Override
        public void run() {
            rlVideoHave.setVisibility(View.GONE);
        }
    };

    /**
     * Runs through post, so callers on any thread reach the views on the UI thread. Removing the
     * pending hide first gives a new tip its full 5000 ms. The close button is shown only for
     * auto-closing tips; INVISIBLE keeps its space in the layout.
     */
    public void showAutoCloseTip(final String tip, final boolean isAutoClose) {
        post(new Runnable() {

            @Override
            public void run() {
                removeCallbacks(videoHaveRunnable);

                tvVideoHave.setText(tip);
                rlVideoHave.setVisibility(View.VISIBLE);
                if (isAutoClose) {
                    postDelayed(videoHaveRunnable, 5000);
                }
                ivVideoHaveClose.setVisibility(isAutoClose ? View.VISIBLE
                        : View.INVISIBLE);
            }
        });
    }

    @Override
    public void onRoomHandup(boolean isHanUp) {
        onHandup(isHanUp);
    }

    private void onHandup(boolean isHanUp) {
        if (isHanUp) {
            // A positive stored HAND_STATUS resumes the countdown from that value and is then set
            // to -1, so the next raise starts from 60. For example, a stored 25 counts down 25..0
            // and leaves -1 behind.
            handCount = PreferUtil.getIns().getInt("HAND_STATUS");
            if (handCount <= 0) {
                handCount = 60;
            } else {
                PreferUtil.getIns().putInt("HAND_STATUS", -1);
            }

            // Removing any running tick before restarting prevents two chains from decrementing
            // handCount at once.
            removeCallbacks(handUpdateRunnable);
            updateHandTime(0);
        } else {
            removeCallbacks(handUpdateRunnable);
            handCount = 0;

            // Lowering the hand clears the counter on both panes, since either may be showing it.
            mVideoHolder.updateHand("", false);
            mdDocHolder.updateHand("", false);
        }
    }

    /**
     * Each tick writes handCount to the top pane's hand label, decrements it and reposts itself
     * after 1000 ms. When it reaches 0, the hand is lowered through roomHandlUp(false). Starting
     * from 60, the labels read 60, 59 … 0 over about a minute, and then the hand drops.
     */
    private void updateHandTime(long delayMillis) {

        if (handUpdateRunnable == null) {
            handUpdateRunnable = new Runnable() {

                @Override
                public void run() {
                    GenseeLog.d(TAG, "updateHandTime " + handCount);
                    if (isTop(1)) {
                        mVideoHolder.updateHand(String.valueOf(handCount),
                                true);
                    } else {
                        mdDocHolder.updateHand(String.valueOf(handCount),
                                true);
                    }

                    if (handCount > 0) {
                        handCount--;
                        postDelayed(this, 1000);
                    } else {
                        PlayerLive.getIns().roomHandlUp(false);
                    }
                }
            };
        }

        postDelayed(handUpdateRunnable, delayMillis);
    }

    /**
     * Does nothing until the document holder is set. In full screen, both panes go full size with
     * button mode 3, and bit 2 picks the visible pane. In the normal layout, bit 4 puts the video
     * in the top slot and the document below; otherwise the positions swap.
     */
    @Override
    public void layoutRestore() {
        if (mdDocHolder != null) {
            // The document holder's current param is captured before any relayout and is then
            // given to whichever pane takes the lower slot.
            RelativeLayout.LayoutParams param = mdDocHolder.getLayoutParam();
            if ((uimode & 1) == 1) {

                mVideoHolder.showFullScreen();
                mVideoHolder.showVideoFloatBtn(3);

                mdDocHolder.showDocFloatBtn(3);
                mdDocHolder.showFullScreen();

                if ((uimode & 2) == 2) {
                    mVideoHolder.show(true);
                    mdDocHolder.show(false);
                } else {
                    mVideoHolder.show(false);
                    mdDocHolder.show(true);
                }
            } else {

                mVideoHolder.showNormalScreen();
                mdDocHolder.showNormalScreen();

                if ((uimode & 4) == 4) {

                    mVideoHolder.layout(getTopLayoutParam());
                    mVideoHolder.showVideoFloatBtn(1);

                    mdDocHolder.layout(param);
                    mdDocHolder.showDocFloatBtn(2);
                } else {

                    mVideoHolder.layout(param);
                    mVideoHolder.showVideoFloatBtn(2);

                    mdDocHolder.show(true);
                    mdDocHolder.showDocFloatBtn(1);
                    mdDocHolder.layout(getTopLayoutParam());
                }
            }
        }
    }

    @Override
    public void onItemSendErrorMsg() {
        // A failed error-message send opens the diagnose dialog.
        showDiagnoseDialog(true);
    }

    /**
     * 获取布局顺序 判断是否位上层
     *
     * @param dev
     * @return <li>为2 文档是否位于上层</li> <li>为1 视频是否位于上层</li>
     */
    @Override
    public boolean isTop(int dev) {
        // dev 1 is video and dev 2 is document. In full screen, bit 2 set puts video in front; in
        // the normal layout, bit 4 does. For dev 1 or 2 the two answers are always opposite, and
        // other values return false. For example, mode 3 (bits 1 and 2) gives isTop(1) true and
        // isTop(2) false, and mode 0 gives isTop(2) true.
        boolean bTop = false;
        int mode = getUIMode();
        if (dev == 2) {
            if ((mode & 1) == 1) {
                if ((mode & 2) == 2) {// 不在上层
                    bTop = false;
                } else {
                    bTop = true;
                }
            } else {
                if ((mode & 4) == 4) { // 不在上层
                    bTop = false;
                } else {
                    bTop = true;
                }
            }
        } else if (dev == 1) {
            if ((mode & 1) == 1) {
                if ((mode & 2) == 2) {
                    bTop = true;
                } else { // 不在上层
                    bTop = false;
                }
            } else {
                if ((mode & 4) == 4) {
                    bTop = true;
                } else {
                    bTop = false;
                }
            }
        }
        return bTop;
    }

    public boolean onBackNorScreen() {
        GenseeLog.i(TAG, "onBackNorScreen");

        // When showDiagnoseDialog(false) returns true, the back press is consumed there.
        if (showDiagnoseDialog(false)) {
            return true;
        }

        Activity activity = (Activity) getContext();
        // Only full screen is handled: bit 1 is cleared, and an activity already in portrait
        // switches layout directly, while one in landscape is asked to rotate. Returning false
        // leaves the back press to the caller.
        if ((uimode & 1) == 1) {
            uimode = uimode & (~1);
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                ((LiveActivity) getContext()).showNorScreen(uimode);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // Both panes show their buttons and restart the hide timer so the normal layout starts
            // with visible controls.
            mVideoHolder.continueShowBtn();
            mVideoHolder.delayDismissFloatBtns();
            mdDocHolder.continueShowBtn();
            mdDocHolder.delayDismissFloatBtns();

            imgMore.setVisibility(View.VISIBLE);
            return true;
        } else {
            return false;
        }

    }

    @Override
    public void onQuality(boolean isHD) {
        this.isHD = isHD;
        // The icon is selected when quality is not HD.
        imgQuality.setSelected(!isHD);
        PlayerLive.getIns().switchQuality(isHD);
    }

    @Override
    public void onSelectIdc() {
        if (mIdcHolder != null) {
            mIdcHolder.selectIdc();
        }
    }

    // 上层的浮标显示时显示标题栏（flag为0），否则隐藏标题栏
    @Override
    public void onFloatBtnShow(int device, int flag) {
        // Only the top pane's events move the title bar. Flag 0 shows it; any other flag hides it
        // unless it is already GONE.
        if (isTop(device)) {
            if (flag == 0) {
                bTitleBarExit = false;
                onTitleBarShow();
            } else {
                if (titleBar.getVisibility() != View.GONE) {
                    bTitleBarExit = true;
                    AnimationUtils.enterBottom2Up(titleBar);
                }
            }
        }
    }

    private void onTitleBarShow() {
        // The enter animation runs only when the bar is not already visible, so repeated show
        // events don't restart it.
        if (titleBar.getVisibility() != View.VISIBLE) {
            titleBar.setVisibility(View.VISIBLE);
            AnimationUtils.enterUp2Bottom(titleBar);
        }
    }

    @Override
    public void onFullScreenVDClick(int dev, boolean isFullScreen) {
        // Bit 8 tracks whether a full-screen pane is in small-window mode.
        uimode = isFullScreen ? (uimode | 8) : (uimode & (~8));
        // Small-window handling needs both holders to be receiver types; with other types only bit
        // 8 changes.
        if (mdDocHolder instanceof ReceiverLiveDocHolder && mVideoHolder instanceof ReceiverLiveVideoHolder) {
            if (dev == 2) {
                // When the document goes full screen, it resets its small-window position, and the
                // video's open-small button is hidden while small-window mode is on.
                if (isFullScreen) { // 进入全屏初始化小窗口的位置
                    ((ReceiverLiveDocHolder) mdDocHolder).initSmallPosition();
                }
                ((ReceiverLiveVideoHolder) mVideoHolder).setImgOpenSmallVisible(!isFullScreen); // 放大按钮
            } else if (dev == 1) {
                if (isFullScreen) {
                    ((ReceiverLiveVideoHolder) mVideoHolder).initSmallPosition();
                }
                ((ReceiverLiveDocHolder) mdDocHolder).setImgOpenSmallVisible(!isFullScreen);
            }
        }

        processFullScreenVDSmallView(dev, isFullScreen);
    }

    /**
     * 显示或者隐藏小窗口
     *
     * @param dev 2 文档，1 视频
     * @param isShow
     */
    private void processFullScreenVDSmallView(int dev, boolean isShow) {
        if (mdDocHolder instanceof ReceiverLiveDocHolder && mVideoHolder instanceof ReceiverLiveVideoHolder) {
            if (dev == 2) ((ReceiverLiveDocHolder) mdDocHolder).onFullScreenSmallView(isShow);
            else if (dev == 1)
                ((ReceiverLiveVideoHolder) mVideoHolder).onFullScreenSmallView(isShow);
        }
    }

    @Override
    public void onFullContentSwitch(int dev) {
        // Runs 150 ms later and does nothing unless the screen is landscape at that moment. If bit
        // 2 is set, the document takes over; otherwise the video does. The hand count moves to the
        // new front pane, its buttons are shown on a hide timer, and the old pane's own buttons
        // are dismissed.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!GenseeUtils.isLandscape(getContext())) {
                    return;
                }

                if ((getUIMode() & 2) == 2) {   //切换到文档
                    processFullScreenVDSmallView(2, false);
                    mVideoHolder.show(false);
                    // false here and true in the other branch match layoutRestore's reading of bit
                    // 2, where set means video in front.
                    updateUIMode(2, false);
                    // The counter label is passed as visible only while a countdown is running.
                    mdDocHolder.updateHand(handCount + "", handCount != 0);
                    mdDocHolder.showFullScreen();
                    mdDocHolder.show(true);
                    processSmallFullContentSwitch(1);
                    mdDocHolder.continueShowBtn();
                    mdDocHolder.delayDismissFloatBtns();
                    mVideoHolder.dismissOwnBtn();
                } else {
                    processFullScreenVDSmallView(1, false);
                    mdDocHolder.show(false);
                    updateUIMode(2, true);
                    mVideoHolder.updateHand(handCount + "", handCount != 0);
                    mVideoHolder.showFullScreen();
                    mVideoHolder.show(true);
                    processSmallFullContentSwitch(2);
                    mVideoHolder.continueShowBtn();
                    mVideoHolder.delayDismissFloatBtns();
                    mdDocHolder.dismissOwnBtn();
                }
                processShowDocLabel();

            }
        }, 150);
    }

    /**
     * 全屏内容切换后处理小窗口
     *
     * @param FullDocVideo 1:文档全屏，显示视频小窗口；其他:视频全屏，显示文档小窗口
     */
    private void processSmallFullContentSwitch(int FullDocVideo) {

        // 1 means the document is full screen, so the video's small window is shown. In
        // small-window mode, the video copies the document's portrait left and top; the other
        // branch copies them the opposite way.
        if (FullDocVideo == 1) { // 文档全屏
            processFullScreenVDSmallViewByUIMode(1);
            if ((uimode & 1) == 1 && (uimode & 8) == 8
                    && mVideoHolder instanceof ReceiverLiveVideoHolder && mdDocHolder instanceof ReceiverLiveDocHolder) {
                ((ReceiverLiveVideoHolder) mVideoHolder).setPortraitLeftAndTop(((ReceiverLiveDocHolder) mdDocHolder)
                        .getPortraitLeft(), ((ReceiverLiveDocHolder) mdDocHolder).getPortraitTop());
            }

        } else { // 视频全屏
            processFullScreenVDSmallViewByUIMode(2);
            if ((uimode & 1) == 1 && (uimode & 8) == 8
                    && mdDocHolder instanceof ReceiverLiveDocHolder && mVideoHolder instanceof ReceiverLiveVideoHolder) {
                ((ReceiverLiveDocHolder) mdDocHolder).setPortraitLeftAndTop(((ReceiverLiveVideoHolder) mVideoHolder)
                        .getPortraitLeft(), ((ReceiverLiveVideoHolder) mVideoHolder).getPortraitTop());
            }
        }
    }

    @Override
    public void onSwitchToFull(int dev) {
        GenseeLog.i(TAG, "onSwitchToFull type:" + dev + ",uimode:" + uimode);
        // Already in full screen, this only swaps the front pane. Otherwise bit 2 is set from dev,
        // the counter goes to the pane about to fill the screen, and landscape is requested.
        if ((uimode & 1) == 1) {
            onFullContentSwitch(2);
        } else {
            updateUIMode(2, dev == 1);
            if (dev == 1) {
                mVideoHolder.updateHand(handCount + "", handCount != 0);
            } else {
                mdDocHolder.updateHand(handCount + "", handCount != 0);
            }
            Activity activity = (Activity) getContext();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Posted to the UI thread: a toast, then the video holder's mic-open handling, then the
     * mic-level view.
     */
    public void onAudioMicOpen() {
        post(new Runnable() {

            @Override
            public void run() {
                GenseeToast.showToast(getContext(),
                        getString(ResManager.getStringId("gs_audio_opened")), true,
                        ResManager.getDrawableId("gs_warming_bg"), 0);

                mVideoHolder.onMicOpen();
                showMicLevel();
            }
        });
    }

    public void onAudioMicClose() {
        post(new Runnable() {

            @Override
            public void run() {
                closeMicLevel();
                GenseeToast.showToast(getContext(),
                        getString(ResManager.getStringId("gs_audio_closed")), true,
                        ResManager.getDrawableId("gs_warming_bg"), 0);
            }
        });
    }

    /**
     * Both dialog buttons dismiss it, pass the choice to micControl and then call
     * restoreVideoCameraInvite. A withdrawn invite cancels the dialog and also calls
     * restoreVideoCameraInvite.
     */
    public void onAudioMicInvite(final boolean flag) {
        // flag为true显示开麦邀请对话框，为false取消邀请对话框

        post(new Runnable() {

            @Override
            public void run() {
                if (flag) {
                    ((BaseActivity) getContext()).showDialog("",
                            getString(ResManager.getStringId("gs_reminder_open_mic_normal")),
                            getString(ResManager.getStringId("gs_accept_mic_refuse")), new DialogInterface.OnClickListener() { // 拒绝
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    PlayerLive.getIns().micControl(false);
                                    PlayerLive.getIns()
                                            .restoreVideoCameraInvite();
                                }
                            },
                            getString(ResManager.getStringId("gs_accept_mic_open")), new DialogInterface.OnClickListener() { // 允许
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    PlayerLive.getIns().micControl(true);
                                    PlayerLive.getIns()
                                            .restoreVideoCameraInvite();
                                }
                            }, null);
                } else {
                    ((BaseActivity) getContext()).cancelCustomDialog();
                    PlayerLive.getIns().restoreVideoCameraInvite();
                }
            }
        });
    }

    // 全屏且处于小窗口模式时显示对应的小窗口
    private void processFullScreenVDSmallViewByUIMode(int curType) {
        // Acts only when bits 1 and 8 are both set; curType values other than 1 or 2 are ignored.
        if ((uimode & 1) == 1
                && (uimode & 8) == 8) {
            if (curType == 2) {
                processFullScreenVDSmallView(2, true);
            } else if (curType == 1) {
                processFullScreenVDSmallView(1, true);
            }
        }
    }

    /**
     * Returns early unless the video holder is a ReceiverLiveVideoHolder, the only type cast to
     * for setBottomAndLeftMargin.
     */
    private void processSmallVideoPosition() {
        if (!(mVideoHolder instanceof ReceiverLiveVideoHolder)) {
            return;
        }
        if ((uimode & 1) == 1
                && (uimode & 2) == 2) {
            ((ReceiverLiveVideoHolder) mVideoHolder).setBottomAndLeftMargin(0,
                    0);
        } else {
            ((ReceiverLiveVideoHolder) mVideoHolder).setBottomAndLeftMargin(0,
                    0);
        }
    }

    public void processShowDocLabel(){

    }
}
