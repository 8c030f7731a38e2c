/*
 * Shows a draggable floating window with the local camera preview on top of a RelativeLayout
 * parent passed in at construction. Camera events (open, close, invite) arrive through the
 * PlayerLive singleton and are deferred with post before they change the window. The window's
 * margins live in portraitLeft/portraitTop; setOrientation, initDefaultPosition, touch drags and
 * restoreView all write them, and setPosition applies them. The bRemoveFlag field records that
 * removeView has taken the window out of its parent, and layout work is skipped until restoreView
 * adds it back. A close border appears on a tap and hides itself after three seconds.
 */
package com.gensee.ui.holder;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gensee.core.PlayerLive;
import com.gensee.ui.BaseActivity;
import com.gensee.ui.LiveActivity;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.ResManager;
import com.gensee.view.ILocalVideoView;
import com.gensee.view.LocalTextureVideoView;
import com.gensee.wentao.R;

import java.util.Calendar;

public class ReceiverLocalVideoHolder extends BaseHolder implements ILocalVideoView.OnCameraPermissionListener, View.OnTouchListener {

    private final static String TAG = "ReceiverLocalVideoHolder";

    /**
     * Parent container that holds rootView; it is the bound for dragging and the target of
     * removeView/restoreView.
     */
    private RelativeLayout parentRootView;

    private LocalTextureVideoView localTextureVideoView;
    private RelativeLayout rlBorder;
    private RelativeLayout rlTmpTop;
    private ImageView ivClose;

    // 判断是否从屏幕上移除
    private boolean bRemoveFlag;

    /**
     * Left and top margins of the floating window in the parent, used in both orientations despite
     * the name; -1 until initDefaultPosition or a drag sets them.
     */
    private int portraitLeft = -1;
    private int portraitTop = -1;

    private RelativeLayout.LayoutParams portraitLayoutParams;
    private RelativeLayout.LayoutParams landScapeLayoutParams;

    /**
     * A touch counts as a click on the close icon only if the finger moves at most this many
     * pixels on each axis and lifts within SINGLE_CLICK_TIME_INTERVER milliseconds.
     */
    private static int SINGLE_CLICK_DISTANCE = 10;
    private static int SINGLE_CLICK_TIME_INTERVER = 300;

    /**
     * Screen position and time of the last ACTION_DOWN, compared against ACTION_UP to detect a
     * click.
     */
    private long nDownTimeStamp;
    private int nDownx;
    private int nDowny;
    private GSListener gsListener;
    private GestureDetector detector;

    public ReceiverLocalVideoHolder(View rootView, Object object) {
        super(rootView, object);
        parentRootView = (RelativeLayout) object;
    }

    /**
     * Posted by delayDismissRunnable and cancelled by showBorder(false), so the border hides 3000
     * ms after it is shown unless it is hidden first.
     */
    private Runnable dismissRunnable = new Runnable() { // 定时隐藏操作条
        public void run() {
            showBorder(false);
        }
    };

    private void delayDismissRunnable() {
        postDelayed(dismissRunnable, 3000L);
    }

    private void showBorder(boolean bShow) {
        rlBorder.setVisibility(bShow ? View.VISIBLE : View.GONE);
        if (bShow) {
            delayDismissRunnable();
        } else {
            removeCallbacks(dismissRunnable);
        }
    }

    @Override
    protected void initData(Object object) {
    }

    /**
     * Sets the capture orientation to portrait before any layout; setOrientation returns early
     * unless the camera is open, so normally only the capture orientation changes here. The
     * gesture detector is created once, and touches on the whole root view are routed to onTouch.
     */
    @Override
    protected void initComp(Object object) {
        localTextureVideoView = (LocalTextureVideoView) findViewById(ResManager.getId("receiverlocalvideoview"));
        localTextureVideoView.setOnCameraPermissionListener(this);
        ivClose = (ImageView) findViewById(ResManager.getId("receiverLocalVideoCloseIv"));

        setOrientation(Configuration.ORIENTATION_PORTRAIT);


        if (detector == null) {
            gsListener = new GSListener();
            detector = new GestureDetector(getContext(), gsListener);
        }

        rlBorder = (RelativeLayout) findViewById(ResManager.getId("border_rl"));
        rootView.setOnTouchListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResManager.getId("receiverLocalVideoCloseIv")) {
            PlayerLive.getIns().acceptOpenCamera(false);
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Always returns 0; the actual permission prompt happens in onCameraPermission.
     */
    @Override
    public int onCameraPermissionCheck(Context context, String permission) {
        return 0;
    }

    /**
     * The check runs inside post and shows an error dialog through the hosting BaseActivity when
     * the package lacks the permission string below.
     */
    @Override
    public void onCameraPermission() {
        post(new Runnable() {

            @Override
            public void run() {
                if (!GenseeUtils.checkPackagePermission(getContext(), "android.permission.RECORD_VIDEO")) {
                    ((BaseActivity) getContext()).showCancelErrMsg(getString(ResManager.getStringId("package_no_camera_perssmion")),
                            getString(ResManager.getStringId("gs_i_known")));
                }
            }
        });
    }

    public void setLocalTextureVideoView() {
        PlayerLive.getIns().setLocalTextureVideoView(localTextureVideoView);
    }

    // 屏幕旋转
    public void setOrientation(int orientation) {
        GenseeLog.i(TAG, "setOrientation orientation:" + orientation);
        GenseeLog.i(TAG, "setOrientation isVideoCameraOpen:" + PlayerLive.getIns().isVideoCameraOpen());
        GenseeLog.i(TAG, "setOrientation bRemoveFlag:" + bRemoveFlag);

        localTextureVideoView.setOrientation(GenseeUtils.getVideoCaptureOrientation(orientation));

        if (!PlayerLive.getIns().isVideoCameraOpen() || bRemoveFlag) {
            return;
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setPotraitLayoutParams();
        } else {
            setLandScapeParams();
        }
        initDefaultPosition();
    }

    /**
     * Makes the preview 4:3 tall (height = width * 4 / 3), then uses equal negative top and bottom
     * margins so only a centred 16:9 band shows. Example: width 300 gives height 400, a 16:9
     * height of 168, and excludeDev (400 - 168) / 2 = 116, so margins of -116 leave 168 pixels
     * visible.
     */
    private void setPotraitLayoutParams() {
        portraitLayoutParams = new RelativeLayout.LayoutParams(localTextureVideoView.getLayoutParams());

        portraitLayoutParams.width = getVideoReactWidth();
        int newHeight = portraitLayoutParams.width * 4 / 3;
        int excludeDev = (newHeight - portraitLayoutParams.width * 9 / 16) / 2;
        portraitLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
        portraitLayoutParams.height = newHeight;
        portraitLayoutParams.topMargin = -excludeDev;
        portraitLayoutParams.bottomMargin = -excludeDev;

        localTextureVideoView.setLayoutParams(portraitLayoutParams);
    }

    /**
     * Same cropping as the portrait case, but the preview is 3:4 (height = width * 3 / 4).
     * Example: width 320 gives height 240 and a 16:9 height of 180, so excludeDev is 30 and each
     * margin is -30.
     */
    private void setLandScapeParams() {
        landScapeLayoutParams = new RelativeLayout.LayoutParams(localTextureVideoView.getLayoutParams());
        landScapeLayoutParams.width = getVideoReactWidth();
        int newHeight = landScapeLayoutParams.width * 3 / 4;
        int excludeDev = (newHeight - landScapeLayoutParams.width * 9 / 16) / 2;
        landScapeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
        landScapeLayoutParams.height = newHeight;
        landScapeLayoutParams.topMargin = -excludeDev;
        landScapeLayoutParams.bottomMargin = -excludeDev;
        localTextureVideoView.setLayoutParams(landScapeLayoutParams);
    }

    // 初始化默认摄像头窗口位置
    public void initDefaultPosition() {
        if (((Activity) getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            portraitLeft = 0;
            portraitTop = ((LiveActivity) getContext()).getReceiveLocalVideoTop();
        } else {

            int width = getContext().getResources().getDisplayMetrics().widthPixels;
            int newWidth = getVideoReactWidth();
            int newHeight = newWidth * 9 / 16;
            portraitLeft = width - newWidth
                    - getContext().getResources().getDimensionPixelSize(R.dimen.fullscreen_small_show_right);
            portraitTop = getContext().getResources().getDisplayMetrics().heightPixels - 2 * newHeight
                    - getContext().getResources().getDimensionPixelSize(R.dimen.fullscreen_small_show_bottom)
                    - getContext().getResources().getDimensionPixelSize(R.dimen.fullscreen_small_show_bottom);

        }
        setPosition();

    }

    // 画中画布局位置
    private void processPIP() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);

        int realWidth = dm.widthPixels >= dm.heightPixels ? dm.widthPixels : dm.heightPixels;
        int realHeight = dm.widthPixels >= dm.heightPixels ? dm.heightPixels : dm.widthPixels;
        if (((Activity) getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) { // Portrait mode
            realWidth = dm.widthPixels >= dm.heightPixels ? dm.heightPixels : dm.widthPixels;
            realHeight = dm.widthPixels >= dm.heightPixels ? dm.widthPixels : dm.heightPixels;
        }

        int width = realWidth > realHeight ? realWidth : realHeight;
        int newWidth = (int) (width * 0.3);
        int newHeight = newWidth * 9 / 16; // 16:9 picture rate
        portraitTop = realHeight
                - getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("pip_bottom_margin"))
                - getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("pip_center_margin"))
                - newHeight
                - getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("local_video_bottom_height"))
                - rlTmpTop.getLayoutParams().height;
    }

    // Receive user video stream
    public void onVideoOpen() {
        post(new Runnable() {

            @Override
            public void run() {
                if (bRemoveFlag) {
                    return;
                }
                if (((Activity) getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    setPotraitLayoutParams();
                } else {
                    setLandScapeParams();
                }
                initDefaultPosition();
                showBorder(true);
                show(true);
                delayDismissRunnable();
            }
        });
    }

    /**
     * Display user video stream window
     */
    @Override
    public void show(boolean bShow) {
        if (!bShow) { // shrink to 1x1 instead of hiding
            if (rootView.getParent() != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
                layoutParams.width = 1;
                layoutParams.height = 1;
                rootView.setLayoutParams(layoutParams);
            }
        } else {
            super.show(bShow);
        }
    }

    /**
     * Writes the stored margins into the root view's current params. WRAP_CONTENT also undoes the
     * 1x1 shrink made by show(false).
     */
    private void setPosition() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        layoutParams.leftMargin = portraitLeft;
        layoutParams.topMargin = portraitTop;
        layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT; // width
        layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT; // height
        rootView.setLayoutParams(layoutParams);
    }

    /**
     * Raw screen coordinates of the previous touch event; ACTION_MOVE applies the difference from
     * the current event to the margins.
     */
    private int lastLeft = 0;
    private int lastTop = 0;

    /**
     * The handler always returns true so that it keeps receiving the rest of the gesture. Each
     * event is also passed to the GestureDetector after the switch, which lets a single tap toggle
     * the border.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastLeft = (int) event.getRawX();
                lastTop = (int) event.getRawY();
                nDownx = lastLeft;
                nDowny = lastTop;
                nDownTimeStamp = Calendar.getInstance().getTimeInMillis();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                int deltaX = x - lastLeft;
                int deltaY = y - lastTop;

                // Clamps the new position so the window stays between 0 and the parent's right and
                // bottom coordinates minus the window's own size.
                portraitLeft += deltaX;
                if (portraitLeft < 0) {
                    portraitLeft = 0;
                }
                if (portraitLeft + rootView.getWidth() > parentRootView.getRight()) {
                    portraitLeft = parentRootView.getRight() - rootView.getWidth();
                }

                portraitTop += deltaY;
                if (portraitTop < 0) {
                    portraitTop = 0;
                }
                if (portraitTop + rootView.getHeight() > parentRootView.getBottom()) {
                    portraitTop = parentRootView.getBottom() - rootView.getHeight();
                }

                lastLeft = x;
                lastTop = y;
                setPosition();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The close icon can only be hit while the border is visible. The test uses the
                // ACTION_DOWN point against the icon's screen rectangle. Example: a press at (100,
                // 200) lifted at (106, 195) after 250 ms counts as a click, while one lifted 15 px
                // away or after 350 ms does not.
                if (rlBorder.getVisibility() == View.VISIBLE) {
                    int nUpx = (int) event.getRawX();
                    int nUpy = (int) event.getRawY();

                    long nUpTimeStamp = Calendar.getInstance().getTimeInMillis();

                    if (Math.abs(nUpx - nDownx) <= SINGLE_CLICK_DISTANCE && Math.abs(nUpy - nDowny) <= SINGLE_CLICK_DISTANCE
                            && nUpTimeStamp - nDownTimeStamp <= SINGLE_CLICK_TIME_INTERVER) { //<300 ms
                        int[] location = new int[2];
                        ivClose.getLocationOnScreen(location);
                        if (nDownx >= location[0]
                                && nDownx <= location[0] + ivClose.getWidth()
                                && nDowny >= location[1]
                                && nDowny <= location[1] + ivClose.getHeight()) {
                            onClick(ivClose);
                        }
                    }
                }
                break;
        }
        detector.onTouchEvent(event);
        return true;
    }

    private class GSListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            showBorder(rlBorder.getVisibility() != View.VISIBLE);
            return false;
        }
    }

    // 从屏幕移除
    public void removeView() {
        showBorder(false);
        rootView.setOnTouchListener(null);
        parentRootView.removeView(rootView);
        bRemoveFlag = true;
    }

    // 重新添加摄像头画面
    public void restoreView() {
        if (bRemoveFlag) {
            showBorder(true);
            rootView.setOnTouchListener(this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (((Activity) getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setPotraitLayoutParams();
            } else {
                setLandScapeParams();
            }
            layoutParams.topMargin = portraitTop;
            layoutParams.leftMargin = portraitLeft;

            parentRootView.addView(rootView, layoutParams);
            bRemoveFlag = false;
        }
    }

    public LocalTextureVideoView getlocalTextureVideoView() {
        return localTextureVideoView;
    }

    public RelativeLayout getTmpTop() {
        return rlTmpTop;
    }

    /**
     * Switching between front and rear
     */
    public void doCameraSwitch() {
        if (localTextureVideoView != null) {
            localTextureVideoView.doCameraSwitch();
        }
    }

    /**
     * Show or hide the camera screen
     */
    public void showLocalVideoScreen(boolean show) {
        localTextureVideoView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Only makes the window visible again; the size and position are left as they were.
     */
    public void onVideoCameraOpen() {
        post(new Runnable() {

            @Override
            public void run() {
                show(true);
            }
        });
    }

    public void onVideoCameraClose() {
        post(new Runnable() {

            @Override
            public void run() {
                show(false);
            }
        });
    }

    /**
     * With bOpen true it asks the user through a dialog. The first button keeps the camera off
     * with cameraControl(false) and the second turns it on with cameraControl(true). With bOpen
     * false it cancels any open dialog. In every branch restoreAudioMicInvite is called once the
     * invite is settled.
     */
    public void onVideoCameraInvite(final boolean bOpen) {
        post(new Runnable() {

            @Override
            public void run() {
                if (bOpen) {
                    ((BaseActivity) getContext()).showDialog(
                            "",
                            getString(ResManager.getStringId("gs_reminder_open_camera_normal")),
                            getString(ResManager
                                    .getStringId("gs_accept_mic_refuse")),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();

                                    PlayerLive.getIns().cameraControl(false);
                                    PlayerLive.getIns().restoreAudioMicInvite();
                                }
                            },
                            getString(ResManager
                                    .getStringId("gs_accept_mic_open")),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();

                                    PlayerLive.getIns().cameraControl(true);
                                    PlayerLive.getIns().restoreAudioMicInvite();
                                }
                            }, null);
                } else {
                    ((BaseActivity) getContext()).cancelCustomDialog();
                    PlayerLive.getIns().restoreAudioMicInvite();
                }
            }
        });
    }

    /**
     * Shared width for the preview in both orientations and for the default landscape position,
     * taken from GenseeUtils.getWidth3to10Rate for the current context.
     */
    private int getVideoReactWidth() {
        return GenseeUtils.getWidth3to10Rate(getContext());
    }
}
