/*
 * Drives the on-demand playback screen's title bar, play bar and the placement of the video and
 * document holders, all keyed off the inherited uimode mask. The two holders are handed in through
 * setVodVideoHolder and setVodDocHolder after construction, and layoutRestore does nothing until
 * both are set. Clicks from those holders come back as IVDClickListener calls that flip mask bits,
 * request orientation changes, or swap which holder fills the full screen. Button show and hide
 * events from whichever holder is on top also show or hide the title bar and the play bar
 * together.
 */
package com.gensee.ui.holder.topfloat;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.core.VodPlayerImp;
import com.gensee.ui.VodActivity;
import com.gensee.ui.holder.IVDClickListener;
import com.gensee.ui.holder.doc.VodDocHolder;
import com.gensee.ui.holder.video.vod.VodVideoHolder;
import com.gensee.ui.holder.video.vod.VodVideoPlayBarHolder;
import com.gensee.ui.view.popwindow.VodPopMore;
import com.gensee.utils.AnimationUtils;
import com.gensee.utils.GenseeLog;
import com.gensee.wentao.R;

/**
 * 点播标题栏、播放控制栏和文档/视频位置切换
 */
public class VodTopFloatHolder extends AbstractViewTopFloatHolder implements IVDClickListener,
        VodPopMore.OnMoreItemClick, VodVideoPlayBarHolder.OnVodVideoPlayBarListener {

    private static final String TAG = "VodTopFloatHolder";

    private VodVideoPlayBarHolder mPlayBarHolder;
    private VodDocHolder mDocHolder;
    private VodVideoHolder mVideoHolder;

    public VodTopFloatHolder(View view, VodPlayerImp vodPlayerImp) {
        super(view, vodPlayerImp);
    }

    @Override
    protected void initData(Object obj) {
    }

    @Override
    protected void initComp(Object obj) {
        // Wires the title bar views to this click handler and creates the play bar holder, passing
        // obj on to it unchanged.
        titleBar = findViewById(R.id.titleLayout);
        imgBack = (ImageView) titleBar.findViewById(R.id.imgBack);
        imgMore = (ImageView) titleBar.findViewById(R.id.imgMore);
        txtTitle = (TextView) titleBar.findViewById(R.id.gs_tv_title);
        txtPower = (TextView) titleBar.findViewById(R.id.txtPower);
        imgPower = (ImageView) titleBar.findViewById(R.id.imgPower);
        imgBack.setOnClickListener(this);
        imgMore.setOnClickListener(this);

        mPlayBarHolder = new VodVideoPlayBarHolder(findViewById(R.id.vod_play_bar), obj);
        mPlayBarHolder.setVDListener(this);
        mPlayBarHolder.setOnVodVideoPlayBarListener(this);
    }

    /**
     * Links the video holder to this listener and to the shared play bar, then sets up touch
     * handling on its root view. The more menu and the full-screen switches call into it without a
     * null check, so it must be set before they run.
     */
    public void setVodVideoHolder(VodVideoHolder holder) {
        mVideoHolder = holder;
        mVideoHolder.setVDListener(this);
        mVideoHolder.setVodVideoPlayBarHolder(mPlayBarHolder);
        mVideoHolder.initVodVideoTouchHolder(mVideoHolder.getRootView());
    }

    public void setVodDocHolder(VodDocHolder holder) {
        mDocHolder = holder;
        mDocHolder.setVDLisener(this);
    }

    public void setTitle(String title) {
        txtTitle.setText(title);
    }

    public void onResume() {
        mPlayBarHolder.onResume();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.imgMore) {
            showMoreWindow();
        }
    }

    private void showMoreWindow() {
        // While the menu is open, the top holder's floating buttons are kept up. On dismiss, their
        // delayed hide starts again.
        VodPopMore popMore = new VodPopMore(getContext(), this);
        popMore.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onDelayDismissShowBtns();
            }
        });
        popMore.showWindow(imgMore, true);
        onContinueShowBtns();
    }

    @Override
    public void onItemSendErrorMsg() {
        showDiagnoseDialog(true);
    }

    @Override
    public void onItemShare() {
    }

    @Override
    public void onContinueShowBtns() {
        // Routes to whichever holder isTop reports as on top, so only that holder's buttons are
        // kept visible.
        if (isTop(1)) {
            mVideoHolder.continueShowBtn();
        } else {
            mDocHolder.continueShowBtn();
        }
    }

    @Override
    public void onDelayDismissShowBtns() {
        if (isTop(1)) {
            mVideoHolder.delayDismissFloatBtns();
        } else {
            mDocHolder.delayDismissFloatBtns();
        }
    }

    /**
     * 按 uimode 摆放文档和视频：全屏时只显示一个；否则位 4 时视频在上方、文档在下方区域，反之对调
     */
    @Override
    public void layoutRestore() {
        if (mDocHolder == null || mVideoHolder == null) {
            return;
        }
        // The document holder's own params define the lower area, which goes to whichever holder
        // is not on top.
        RelativeLayout.LayoutParams param = mDocHolder.getLayoutParam();
        // In full screen, both holders get the full-screen layout and button set 3, and bit 2 then
        // picks the one left visible. Mask 7 shows the video and hides the document; mask 5 does
        // the reverse.
        if ((uimode & 1) == 1) {
            mVideoHolder.showFullScreen();
            mVideoHolder.showVideoFloatBtn(3);
            mDocHolder.showDocFloatBtn(3);
            mDocHolder.showFullScreen();
            mVideoHolder.show((uimode & 2) == 2);
            mDocHolder.show((uimode & 2) != 2);
        } else {
            mVideoHolder.showNormalScreen();
            mDocHolder.showNormalScreen();
            // With bit 4 set, the video takes the 16:9 top area with button set 1 and the document
            // takes the lower area with set 2. Otherwise the two swap areas and button sets.
            if ((uimode & 4) == 4) {
                mVideoHolder.layout(getTopLayoutParam());
                mVideoHolder.showVideoFloatBtn(1);
                mDocHolder.layout(param);
                mDocHolder.showDocFloatBtn(2);
            } else {
                mVideoHolder.layout(param);
                mVideoHolder.showVideoFloatBtn(2);
                mDocHolder.show(true);
                mDocHolder.showDocFloatBtn(1);
                mDocHolder.layout(getTopLayoutParam());
            }
        }
        // Resizes this root view and updates the play bar's full-screen button to match bit 1.
        showFullScreen((uimode & 1) == 1);
    }

    @Override
    public void showFullScreen(boolean isFullScreen) {
        rootView.setLayoutParams(isFullScreen ? getFullParam() : getTopLayoutParam());
        // 全屏时全屏按钮只占位，切换内容靠双击
        mPlayBarHolder.setIvFullScreenVisibility(!isFullScreen);
        mPlayBarHolder.setIvFullScreenSelected(isFullScreen);
        super.showFullScreen(isFullScreen);
    }

    /**
     * @param dev 1 视频，2 文档
     */
    @Override
    public boolean isTop(int dev) {
        int mode = getUIMode();
        // In full screen, bit 2 decides which holder is on top (the visible one); otherwise bit 4
        // decides. Mask 5 gives a video-top value of false, and mask 4 gives true. Any dev other
        // than 1 or 2 returns false.
        boolean videoTop = (mode & 1) == 1 ? (mode & 2) == 2 : (mode & 4) == 4;
        if (dev == 1) {
            return videoTop;
        } else if (dev == 2) {
            return !videoTop;
        }
        return false;
    }

    public boolean onBackNorScreen() {
        // When showDiagnoseDialog(false) returns true, the back press is consumed here with no
        // layout change.
        if (showDiagnoseDialog(false)) {
            return true;
        }
        if ((uimode & 1) == 1) {
            // Clears the full-screen bit first, so the mask handed on already describes normal
            // screen.
            uimode = uimode & ~1;
            Activity activity = (Activity) getContext();
            // When the requested orientation is already portrait, requesting it again would change
            // nothing, so VodActivity is asked directly to show normal screen with the new mask.
            // Otherwise the switch to portrait is requested.
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                ((VodActivity) activity).showNorScreen(uimode);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onSwitchToFull(int dev) {
        GenseeLog.i(TAG, "onSwitchToFull type:" + dev + ",uimode:" + uimode);
        // Already in full screen, so this is a swap of content, not an entry into full screen.
        if ((uimode & 1) == 1) {
            onFullContentSwitch(dev);
        } else {
            // Records which content should fill the screen (bit 2 on for video, dev 1) before
            // requesting landscape. The full-screen bit itself is not set here.
            updateUIMode(2, dev == 1);
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onFullContentSwitch(int dev) {
        // Bit 2 set means the video was full. It is hidden and the bit is cleared, the document is
        // shown full with its buttons shown and then scheduled to hide, and the video's own
        // buttons are dismissed. The else branch mirrors this for the video.
        if ((uimode & 2) == 2) {
            mVideoHolder.show(false);
            updateUIMode(2, false);
            mDocHolder.showFullScreen();
            mDocHolder.show(true);
            mDocHolder.continueShowBtn();
            mDocHolder.delayDismissFloatBtns();
            mVideoHolder.dismissOwnBtn();
        } else {
            mDocHolder.show(false);
            updateUIMode(2, true);
            mVideoHolder.showFullScreen();
            mVideoHolder.show(true);
            mVideoHolder.continueShowBtn();
            mVideoHolder.delayDismissFloatBtns();
            mDocHolder.dismissOwnBtn();
        }
    }

    @Override
    public void onFullScreenVDClick(int dev, boolean isFullScreen) {
        // Bit 8 tracks the small-window state reported by the holders and changes nothing else
        // here.
        updateUIMode(8, isFullScreen);
    }

    /**
     * 上方（或全屏）那一路的浮动按钮显示时显示标题栏和播放栏，隐藏时一起隐藏
     */
    @Override
    public void onFloatBtnShow(int dev, int flag) {
        // Events from the holder that is not on top are ignored, so the lower holder's buttons do
        // not toggle the title bar and play bar.
        if (!isTop(dev)) {
            return;
        }
        if (flag == View.VISIBLE) {
            // The visibility check avoids replaying the enter animation when the title bar is
            // already shown. The hide path likewise skips its animation once the title bar is
            // GONE.
            if (titleBar.getVisibility() != View.VISIBLE) {
                titleBar.setVisibility(View.VISIBLE);
                AnimationUtils.enterUp2Bottom(titleBar);
            }
            if (!mPlayBarHolder.isShow()) {
                mPlayBarHolder.onVodPlayBarShow(true);
            }
        } else {
            if (titleBar.getVisibility() != View.GONE) {
                AnimationUtils.enterBottom2Up(titleBar);
            }
            if (mPlayBarHolder.isShow()) {
                // The speed popup is dismissed before the play bar hides.
                mPlayBarHolder.dismissSpeedPopMore();
                mPlayBarHolder.onVodPlayBarShow(false);
            }
        }
    }
}
