/*
 * Receiver-side live doc holder. It builds a VD bar holder, a small-window holder and a touch
 * holder for dragging the small window, sets itself as their listener, and hands its doc view to
 * the hosting activity. Most button and window actions are forwarded to the IVDClickListener with
 * numeric codes, while the screen-mode methods change the root's layout params and the doc fit
 * mode. Several methods read LiveActivity.getUIMode() as bit flags, so the context must be a
 * LiveActivity; bit values are noted where they are tested.
 */
package com.gensee.ui.holder.doc;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.core.PlayerLive;
import com.gensee.pdu.IGSDocView;
import com.gensee.ui.BaseWatchActivity;
import com.gensee.ui.LiveActivity;
import com.gensee.ui.holder.IVDClickListener;
import com.gensee.ui.holder.small.SmallHolder;
import com.gensee.ui.holder.small.SmallVideoViewTouchHolder;
import com.gensee.ui.holder.vdbar.ReceiverVDBarHolder;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.ResManager;

public class ReceiverLiveDocHolder extends AbstractLiveDocHolder implements
        ReceiverVDBarHolder.OnVdBarListener, SmallHolder.OnSmallHolderListener,
        SmallVideoViewTouchHolder.OnSmallFullScreenSmallListener,
        PlayerLive.OnDocListener {
    /**
     * Child holders created in initComp; every method using them requires initComp to have run.
     */
    private ReceiverVDBarHolder mVdBarHolder;
    private SmallHolder mSmallHolder;
    private SmallVideoViewTouchHolder mSmallVideoViewTouchHolder;

    public ReceiverLiveDocHolder(View view, Object obj) {
        super(view, obj);
    }

    protected void initData(Object obj) {
    }

    @Override
    protected void initComp(Object obj) {
        super.initComp(obj);

        mVdBarHolder = new ReceiverVDBarHolder(getRootView(), null);
        mVdBarHolder.setOnVdBarListener(this);
        ((BaseWatchActivity) getContext()).setDocView(docViewGx);

        // The bar starts with its right-hand float buttons hidden.
        mVdBarHolder.setFloatRightBtnsVisible(false);

        mSmallHolder = new SmallHolder(rootView, null);
        mSmallHolder.setOnSmallHolderListener(this);

        mSmallVideoViewTouchHolder = new SmallVideoViewTouchHolder(rootView, obj);
        // The touch holder is attached to the full-screen view only when that view exists. Its
        // listeners are set either way.
        if (mSmallHolder.getScreenFullView() != null) {
            mSmallHolder.getScreenFullView().setOnTouchListener(mSmallVideoViewTouchHolder);
        }
        mSmallVideoViewTouchHolder.setOnSmallFullScreenSmallListener(this);
        mSmallVideoViewTouchHolder.setOnSmallViewEventListener(mSmallHolder);

        // relDef is a placeholder background: onPageSize hides it and onDocSwitch with a first
        // argument of 0 shows it again.
        findViewById(ResManager.getId("relDef"))
                .setBackgroundDrawable(
                        getContext().getResources().getDrawable(
                                ResManager.getColorId("doc_default_bg")));
        // tvDef is declared further down and is also used by show() and cancelDocSwitchButtons().
        tvDef = findViewById(ResManager.getId("tvDef"));
    }

    @Override
    public void onContentSwitchClick() {
        // The content-switch, full-screen and float-title callbacks all pass 2 as the first
        // listener argument.
        listener.onFullContentSwitch(2);
    }

    @Override
    public void onSwitchToFullScreen() {
        listener.onSwitchToFull(2);
    }

    @Override
    public void onShowInputDialog() {
        ((LiveActivity) getContext()).showInputDialog();
    }

    public void onShowFloatTitle(int curBtn) {
        listener.onFloatBtnShow(2, curBtn);
    }

    /**
     * After joining the room, the bar's full-screen image is shown and tvDef is deselected.
     */
    public void onRoomJoinSuccess() {
        cancelDocSwitchButtons();
    }

    /**
     * 取消文档上面所有按钮
     */
    public void cancelDocSwitchButtons() {
        mVdBarHolder.showImageFullScreen(true);
        findViewById(ResManager.getId("tvDef")).setSelected(false);
    }

    @Override
    public void onHandClick() {
    }

    @Override
    public void onVideoSwitchClick(View v) {

    }

    @Override
    public void showFullScreen() {
        // The root fills its parent, then the fit follows the orientation. setImgOpenVideoStatus
        // runs last, so the open-small image ends up set from the UI mode rather than the true set
        // by the orientation methods.
        RelativeLayout.LayoutParams pLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout(pLayoutParams);

        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            showPortraitDocFullScreen();
        } else {
            showLandScapeDocFullScreen();
        }
        setImgOpenVideoStatus();

        processSmallAndEffectPosition();
    }

    /**
     * The reorder is skipped when bits 1 and 2 are both set. Example: mode 3 returns here, while
     * mode 1 moves the doc below the video.
     */
    protected void processSmallAndEffectPosition() {
        int currentMode = ((LiveActivity) getContext()).getUIMode();
        boolean isVideo = (currentMode & 1) == 1;
        boolean isSmall = (currentMode & 2) == 2;
        if (isVideo && isSmall) {
            return;
        }
        super.processSmallAndEffectPosition();
    }

    @Override
    public void showNormalScreen() {
        // Unlike showFullScreen, this does not change the root's layout params. It only resets the
        // button, the right screen area and the fit.
        setImgOpenVideoStatus();

        mSmallHolder.setRlScreenRightVisibility(false);
        docViewGx.showAdaptViewWidthAlignTop();
    }

    public void removeDelayRunnable() {
        mVdBarHolder.removeRunnable();
    }

    @Override
    public void showPortraitDocNorScreen() {
        docViewGx.showAdaptViewWidthAlignTop();
    }

    @Override
    public void showPortraitDocFullScreen() {
        docViewGx.showAdaptViewWidthAlignTop();
        setImgOpenSmallVisible(true);
    }

    @Override
    public void showLandScapeDocFullScreen() {
        docViewGx.showAdaptViewHeightAlignLeft();
        setImgOpenSmallVisible(true);
    }

    public void setFloatRightBtnsVisible(boolean visible) {
        mVdBarHolder.setFloatRightBtnsVisible(visible);
    }

    @Override
    public boolean onSingleClicked(IGSDocView arg0) {
        mVdBarHolder.showFloatBtns();
        mSmallHolder.showOpenSmallFloatBtns();
        return super.onSingleClicked(arg0);
    }

    @Override
    public boolean onDoubleClicked(IGSDocView arg0) {
        return super.onDoubleClicked(arg0);
    }

    @Override
    public void show(boolean isShow) {
        // When PlayerLive reports the document hidden, the holder is hidden whatever the argument.
        // The doc view's visibility follows the final isShow before the base class sees it.
        boolean showDoc = PlayerLive.getIns().isShowDoc();
        if (!showDoc) {
            isShow = false;
        } else {
            ((LiveActivity) getContext()).getUIMode();
            tvDef.setVisibility(View.VISIBLE);
        }
        docViewGx.setVisibility(isShow ? View.VISIBLE : View.GONE);
        super.show(isShow);
    }

    /**
     * The open-small image is visible only with bit 1 set and bit 8 clear. Example: mode 1 shows
     * it, while mode 9 and mode 0 hide it.
     */
    public void setImgOpenVideoStatus() {
        int currentMode = ((LiveActivity) getContext()).getUIMode();
        boolean isVideo = (currentMode & 1) == 1;
        boolean isSmall = (currentMode & 8) == 8;

        setImgOpenSmallVisible(isVideo && !isSmall);
    }

    /**
     * Showing the image also restarts the float buttons and schedules their delayed dismissal.
     * Hiding it leaves the buttons alone.
     */
    public void setImgOpenSmallVisible(boolean visible) {
        mSmallHolder.setImgOpenVisibility(visible);
        if (visible) {
            continueShowBtn();
            delayDismissFloatBtns();
        }
    }

    @Override
    public void onOpenSmall() {
        // onOpenSmall, onCloseSamll and showFullScreenSmallView send (1, true), (2, false) and (2,
        // true) respectively.
        listener.onFullScreenVDClick(1, true);
    }

    @Override
    public void dismissVideoFloatButtons() {
    }

    @Override
    public void onCloseSamll() {
        listener.onFullScreenVDClick(2, false);
    }

    @Override
    public void onSwitchSmall() {
        listener.onFullContentSwitch(2);
    }

    public void showFullScreenSmallView() {
        listener.onFullScreenVDClick(2, true);
    }

    public void initSmallPosition() {
        if (mSmallVideoViewTouchHolder != null) {
            mSmallVideoViewTouchHolder.initPosition();
        }
    }

    /**
     * These portrait position methods read and write the touch holder's stored small-window
     * position, which positionSmallDocView uses as margins.
     */
    public int getPortraitLeft() {
        return mSmallVideoViewTouchHolder.getPortraitLeft();
    }

    public int getPortraitTop() {
        return mSmallVideoViewTouchHolder.getPortraitTop();
    }

    public void setPortraitLeftAndTop(int left, int top) {
        mSmallVideoViewTouchHolder.setPortraitLeftAndTop(left, top);
    }

    /**
     * @param isScreen true 缩小为小窗, false 隐藏
     */
    public void onFullScreenSmallView(boolean isScreen) {
        if (isScreen) {
            show(true);
            positionSmallDocView();
            mSmallHolder.setRlScreenRightVisibility(true);
            docViewGx.showAdaptView();
            setImgOpenSmallVisible(false);
        } else {
            show(false);
            mSmallHolder.setRlScreenRightVisibility(false);
        }
    }

    public void positionSmallDocView() {
        // The height keeps a 16:9 ratio with integer division. Example: width 300 gives 2700 / 16
        // = 168.
        int width = GenseeUtils.getWidth3to10Rate(getContext());
        int height = width * 9 / 16;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.topMargin = mSmallVideoViewTouchHolder.getPortraitTop();
        layoutParams.leftMargin = mSmallVideoViewTouchHolder.getPortraitLeft();

        layout(layoutParams);
    }

    private View tvDef;

    @Override
    public void onPageSize(int arg0, int arg1, int arg2) {
        // Any page-size report hides the placeholder. The change is queued with post rather than
        // made inside the callback.
        post(new Runnable() {

            @Override
            public void run() {
                findViewById(ResManager.getId("relDef")).setVisibility(
                        View.GONE);
            }
        });
    }

    @Override
    public void onDocSwitch(int i, String s) {
        // Only a first argument of 0 brings the placeholder back; other values are ignored.
        if (i != 0) {
            return;
        }

        post(new Runnable() {

            @Override
            public void run() {
                findViewById(ResManager.getId("relDef")).setVisibility(
                        View.VISIBLE);
            }
        });
    }

    @Override
    public void dismisssFloatBtns() {
        // Float-button dismiss, delayed dismiss and continue calls are sent to both the bar and
        // the small-window holder.
        mVdBarHolder.dismisssFloatBtns();
        mSmallHolder.dismisssOpenSmallFloatBtns();
    }

    public void delayDismissFloatBtns() {
        mVdBarHolder.delayDismissFloatBtns();
        mSmallHolder.delayOpenSmallDismissFloatBtns();
    }

    public void continueShowBtn() {
        mVdBarHolder.continueShowBtn();
        mSmallHolder.continueOpenSmallShowBtn();
    }

    @Override
    public void setVDLisener(IVDClickListener iVDClickListener) {
        // The listener is kept here for the forwarded actions and also given to the bar for its
        // own buttons.
        super.setVDLisener(iVDClickListener);
        mVdBarHolder.setVDListener(iVDClickListener);
    }

    /**
     * 取消上方自身相关按钮
     */
    public void dismissOwnBtn() {
        mVdBarHolder.dismissOwnBtn();
        mSmallHolder.dismissOpenSmallOwnBtn();
    }

    /**
     * 设置是否可以举手（堂）
     */
    public void setImageHandVisible(boolean visible) {
        mVdBarHolder.setImageHandVisible(visible);
    }

    /**
     * 是否显示打开奖励按钮
     */
    public void showRewardBtn(boolean isShow) {
        mVdBarHolder.showRewardBtn(isShow);
    }

    @Override
    public void onRewardClick() {

    }

    @Override
    public void updateHand(String mNickName, boolean isSelf) {
        mVdBarHolder.updateHand(mNickName, isSelf);
    }

    /**
     * 是否允许移动小窗口
     */
    @Override
    public boolean isMove() {
        // Dragging is allowed only with bits 1 and 2 both set. Example: mode 3 gives true, while
        // mode 2 gives false.
        int currentMode = ((LiveActivity) getContext()).getUIMode();
        boolean isVideo = (currentMode & 1) == 1;
        boolean isSmall = (currentMode & 2) == 2;
        return isVideo && isSmall;
    }


    @Override
    public void onFullScreenSmallMoveTo(int left, int top) {
        // Moves apply only with bits 2 and 8 both set, e.g. mode 10. The root's existing params
        // are edited and set again so the new margins take effect.
        int currentMode = ((LiveActivity) getContext()).getUIMode();
        boolean isSmall = (currentMode & 2) == 2;
        boolean isScreen = (currentMode & 8) == 8;
        if (isSmall && isScreen) {
            RelativeLayout.LayoutParams pLayoutParams = (RelativeLayout.LayoutParams) rootView
                    .getLayoutParams();
            pLayoutParams.leftMargin = left;
            pLayoutParams.topMargin = top;
            rootView.setLayoutParams(pLayoutParams);
        }
    }


    @Override
    public void onSmallViewDoubleClick() {
        onSwitchSmall();
    }

    @Override
    public void setOrientation(final int orientation) {
        if (mSmallVideoViewTouchHolder != null) {
            // The orientation is passed to the touch holder after 50 ms rather than at once, and
            // not at all when the touch holder is null.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSmallVideoViewTouchHolder.setOrientation(orientation);
                }
            }, 50);

        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (mSmallVideoViewTouchHolder != null) {
            mSmallVideoViewTouchHolder.layoutRestore(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstence(Bundle outState) {
        // The base state is saved first, then the touch holder's small-window state, which
        // layoutRestore reads back on restore.
        super.onSaveInstence(outState);
        mSmallVideoViewTouchHolder.onSaveInstence(outState);
    }
}
