/*
 * Turns raw touches on a video area into gestures: taps, vertical drags that change screen
 * brightness or music volume, and horizontal drags passed to a subclass hook. onTouch feeds every
 * event to a GestureDetector, which reports taps. On its own, onTouch locks each drag to one
 * direction once the finger has moved 10 pixels from the press point. Vertical travel is
 * accumulated and handed to the inner GSListener in batches of at least 50 pixels. GSListener
 * picks brightness or volume by which outer third of the root view the finger stays in, and
 * updates the overlay labels. Release or cancel hides the overlays and resets the drag state.
 */
package com.gensee.ui.holder.video;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.ui.holder.BaseHolder;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.ResManager;

public class VideoViewTouchHolder extends BaseHolder implements View.OnTouchListener {

    private GestureDetector detector;
    protected OnVideoViewTouchListener mOnVideoViewTouchListener;
    /** 滑动时候对应的音量 */
    private final int VOLUME_SCROLL_PER = 50;
    /** 滑动时候对应的亮度 */
    private final int BRIGHT_SCROLL_PER = 2;
    /**
     * Pixels the finger must move from the press point before the drag direction is fixed.
     */
    private final int MIN_SCROLL_LENGTH = 10;
    public static final int HORIZONTAL_SCROLL = 2;
    public static final int VERTRICAL_SCROLL = 1;
    public static final int UNKNOWN_SCROLL = 0;
    /**
     * Direction locked for the current drag; it leaves UNKNOWN_SCROLL once per gesture and is
     * reset on down, up and cancel.
     */
    protected int nScrollState = UNKNOWN_SCROLL;

    /**
     * Copy of the press event; its raw X is the origin for horizontal distance, and it is passed
     * to compute as the start of a vertical drag.
     */
    protected MotionEvent downEvent;
    private float lastMotionX = 0;
    private float lastMotinoY = 0;

    /**
     * Vertical travel accumulated since the last compute call, positive when the finger moves up.
     */
    private float scrolY = 0;
    private GSListener gsListener;
    private LinearLayout lyVolume;
    private LinearLayout lyBright;
    private LinearLayout lyBrightVolume;
    private TextView tvVolume;
    private TextView tvBright;
    /**
     * Horizontal raw distance from the press at which horizonralScroll last fired, so the hook
     * runs again only after another 60 pixels of movement.
     */
    private int nLastHorizontalDis = 0;
    private ImageView ivVolume;

    public VideoViewTouchHolder(View rootView, Object baseData) {
        super(rootView, baseData);
    }

    public void setOnVideoViewTouchListener(OnVideoViewTouchListener listener) {
        this.mOnVideoViewTouchListener = listener;
    }

    @Override
    protected void initComp(Object param) {
        lyBrightVolume = (LinearLayout) findViewById(ResManager.getId("volume_bright_ly"));
        lyVolume = (LinearLayout) findViewById(ResManager.getId("volume_ly"));
        ivVolume = (ImageView) findViewById(ResManager.getId("volume_iv"));
        tvVolume = (TextView) findViewById( ResManager.getId("volume_tv"));
        lyBright = (LinearLayout) findViewById( ResManager.getId("bright_ly"));
        tvBright = (TextView) findViewById( ResManager.getId("bright_tv"));
        // The detector and its listener are built only once, so calling initComp again keeps the
        // same GSListener and its cached audio state.
        if (detector == null) {
            gsListener = new GSListener();
            detector = new GestureDetector(getContext(), gsListener);
        }
    }

    @Override
    protected void initData(Object param) {

    }

    @Override
    public void onClick(View arg0) {

    }

    /**
     * Returns true for every event so the view keeps receiving MOVE and UP after DOWN; the
     * GestureDetector sees each event after the drag handling.
     */
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_MASK strips the pointer index, so secondary-pointer actions compare equal to the
        // plain constants.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

        case MotionEvent.ACTION_DOWN:
            // 用户按下动作
            downEvent = MotionEvent.obtain(event);
            lastMotionX = event.getX();
            lastMotinoY = event.getY();
            nScrollState = UNKNOWN_SCROLL;
            break;

        // UP falls through to CANCEL so both end the gesture the same way.
        case MotionEvent.ACTION_UP:

        case MotionEvent.ACTION_CANCEL:
            lastMotionX = 0;
            if (lyBrightVolume != null) {
                lyBrightVolume.setVisibility(View.GONE);
            }
            if (lyBright != null) {
                lyBright.setVisibility(View.GONE);
            }
            if (lyVolume != null) {
                lyVolume.setVisibility(View.GONE);
            }
            nScrollState = UNKNOWN_SCROLL;
            nLastHorizontalDis = 0;
            break;

        case MotionEvent.ACTION_POINTER_UP:
            break;
        case MotionEvent.ACTION_MOVE:

            // While undecided, lastMotionX and lastMotinoY still hold the press point, so distance
            // is measured from where the finger went down. For example dx 8 and dy 6 give exactly
            // 10, which is enough, and since dy is not larger the drag becomes horizontal.
            if (nScrollState == UNKNOWN_SCROLL) {
                float curX = event.getX();
                float ddy = Math.abs(event.getY()
                        - lastMotinoY);
                float ddx = Math.abs(curX
                        - lastMotionX);

                Double ddd = Math.sqrt(Math.pow(ddy, 2) + Math.pow(ddx, 2));

                if (ddd < MIN_SCROLL_LENGTH) {
                    // too short to decide the scroll direction yet
                } else if (ddy > ddx) {
                    nScrollState = VERTRICAL_SCROLL;
                } else {
                    nScrollState = HORIZONTAL_SCROLL;
                }
            } else if (nScrollState == VERTRICAL_SCROLL) {
                vertricalScroll(event);
            } else {
                // Horizontal drags use raw screen X relative to the press: with the last firing at
                // 0, moving to 59 does nothing, 60 fires and records 60, and moving back to 0
                // fires again.
                if (null != downEvent) {
                    int horizontalDistance = (int) (event.getRawX() - downEvent
                            .getRawX());
                    if (Math.abs(horizontalDistance - nLastHorizontalDis) >= 60) {
                        horizonralScroll(event);
                        nLastHorizontalDis = horizontalDistance;
                    }
                }
            }
            break;
        default:
            // 未知动作
            break;
        }
        detector.onTouchEvent(event);
        return true;
    }

    /**
     * Adds the upward travel since the previous move to scrolY; once its magnitude reaches 50 the
     * whole amount goes to compute and the sum restarts. For example moves of 20, 20 and 15 pixels
     * up send 55. On the first call the last point is still the press point, so travel made before
     * the direction was fixed counts too.
     */
    private void vertricalScroll(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // 推测y 值变小 上滑
        scrolY += (lastMotinoY - y);
        if (gsListener != null) {
            if (Math.abs(scrolY) >= VOLUME_SCROLL_PER) {
                if (downEvent != null) {
                    gsListener.compute(downEvent, event, x
                            - lastMotionX, scrolY);

                }
                scrolY = 0;
            }
        }
        lastMotionX = x;
        lastMotinoY = y;
    }

    /**
     * Empty hook for subclasses, called at most once per 60 pixels of further horizontal movement.
     */
    protected void horizonralScroll(MotionEvent event) {

    }

    /**
     * Handles taps from the GestureDetector and applies vertical drags to brightness or volume;
     * the audio manager is fetched lazily on first use.
     */
    private class GSListener extends GestureDetector.SimpleOnGestureListener {
        private AudioManager mAudioManager = null;
        private ContentResolver resolver;
        /**
         * Stays -1 until getAuidoManager first runs, which also reads the music stream maximum.
         */
        private int maxVolume = -1;

        private AudioManager getAuidoManager() {
            if (mAudioManager == null) {
                mAudioManager = (AudioManager) getContext().getSystemService(
                        Context.AUDIO_SERVICE);
                maxVolume = mAudioManager
                        .getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            }

            return mAudioManager;
        }

        private int getCurVolume() {
            return getAuidoManager().getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        /**
         * These overlay helpers use the views without null checks, so initComp must have found all
         * of them in the layout.
         */
        private void showBrightView() {
            lyBrightVolume.setVisibility(View.VISIBLE);
            lyVolume.setVisibility(View.GONE);
            lyBright.setVisibility(View.VISIBLE);
        }

        private void showVolumeView() {
            lyBrightVolume.setVisibility(View.VISIBLE);
            lyVolume.setVisibility(View.VISIBLE);
            lyBright.setVisibility(View.GONE);
        }

        private void muteVolume() {
            tvVolume.setText(ResManager.getStringId("mute_volume"));
            ivVolume.setSelected(true);
        }

        private void onVolume(int curVolume) {
            tvVolume.setText(curVolume + "%");
            ivVolume.setSelected(false);
        }

        private void onBright(int per) {
            tvBright.setText(per + "%");
        }

        /**
         * Shows the volume percentage as it was before this change, then moves perN steps, clamped
         * to 0..maxVolume, and skips the write when already at that bound. getCurVolume must run
         * first because it sets maxVolume and mAudioManager used below. With maxVolume 15 and
         * volume 7 the label reads 46% and perN 1 sets 8; at 15 with perN 1 nothing is written.
         */
        private void setVolume(int perN) {
            int curVolume = getCurVolume();
            int per = curVolume * 100 / maxVolume;
            if (per <= 0) {
                muteVolume();
            } else {
                onVolume(per);
            }
            int todo = curVolume + perN;

            if (todo < 0) {
                todo = 0;
                if (curVolume == 0) {
                    return;
                }
            } else if (todo > maxVolume) {
                todo = maxVolume;
                if (curVolume == maxVolume) {
                    return;
                }
            }

            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, todo, 0);
        }

        /**
         * Runs only when the listener exists and isTouch allows it. Both the press and the current
         * raw X must lie in the same outer third of the root width: left changes brightness, right
         * changes volume, and drags in the middle or across thirds do nothing. distanceY arrives
         * with magnitude at least 50, so 50 to 99 pixels up gives one volume step or a brightness
         * change of 25 to 49.
         */
        public void compute(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            GenseeLog.i("compute distanceY = " + distanceY);
            if (mOnVideoViewTouchListener != null) {

                if (mOnVideoViewTouchListener.isTouch()) {
                    float xBegin = e1.getRawX();
                    float xEnd = e2.getRawX();
                    float width = rootView.getWidth();
                    if (xBegin < (width / 3) && xEnd < (width / 3)) {
                        showBrightView();
                        setBrightness((int) distanceY / BRIGHT_SCROLL_PER);
                    } else if (xBegin > (width - width / 3)
                            && xEnd > (width - width / 3)) {
                        showVolumeView();
                        setVolume((int) distanceY / VOLUME_SCROLL_PER);
                    }

                }
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mOnVideoViewTouchListener != null) {
                mOnVideoViewTouchListener.onVideoViewSingleClick();
            }

            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (mOnVideoViewTouchListener != null) {
                mOnVideoViewTouchListener.onVideoViewDoubleClick();
            }

            return true;
        }

        /**
         * 设置亮度
         * 
         * @param percent
         */
        private void setBrightness(int percent) {
            // The context must be an Activity, since the window attributes are read and written
            // through it.
            WindowManager.LayoutParams lp = ((Activity) getContext())
                    .getWindow().getAttributes();

            // The value is added to the current window brightness and clamped to 0..1. A window
            // still using the system default has a negative brightness, so the first step starts
            // from the system brightness setting.
            float percentf = Float.valueOf(percent) * 1 / 255;
            float current = lp.screenBrightness;
            if (current < 0) {
                // A missing setting falls back to 255, which gives full brightness after the
                // division.
                current = Settings.System.getInt(getContext().getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
            }
            // For example percent 25 adds about 0.098; from 0.5 that gives about 0.598, and the
            // label shows 59%.
            float todo = current + percentf;

            if (todo < 0) {
                todo = 0;
            } else if (todo > 1) {
                todo = 1;
            }
            lp.screenBrightness = todo;
            ((Activity) getContext()).getWindow().setAttributes(
                    lp);
            onBright((int) (lp.screenBrightness * 100));
        }
    }

    /**
     * isTouch gates only the brightness and volume drags; single and double taps are delivered
     * regardless.
     */
    public interface OnVideoViewTouchListener {

        /**
         * 是否响应亮度和音量手势
         */
        boolean isTouch();

        /**
         * 单击
         */
        void onVideoViewSingleClick();

        /**
         * 双击
         */
        void onVideoViewDoubleClick();
    }
}
