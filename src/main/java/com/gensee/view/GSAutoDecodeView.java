/*
 * Video view that decodes incoming frames onto a SurfaceView in RGB_565 format, with a placeholder
 * image drawn over it. A ViDecoder is created in surfaceCreated and released under decoderLock in
 * surfaceDestroyed. Frames from onReceiveFrame go to it only while it exists. Decoded frame sizes
 * arrive in onDecodeData, and on a resolution change or a view resize the SurfaceView is scaled to
 * fit inside the view with the video's aspect ratio kept. The placeholder is hidden once a frame
 * whose NAL type is 7 or 8 arrives.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gensee.media.IVideoIndication;
import com.gensee.media.OnVideoDecodeListener;
import com.gensee.media.ViDecoder;
import com.gensee.media.VideoData;
import com.gensee.utils.GenseeLog;

import java.util.ArrayList;
import java.util.List;

public class GSAutoDecodeView extends RelativeLayout implements IVideoIndication,
        OnVideoDecodeListener, SurfaceHolder.Callback {
    private static final String TAG = "GSAutoDecodeView";
    private long viewId = 0;
    private SurfaceView mSurfaceView;
    private ViDecoder mViDecoder;
    private final Object decoderLock = new Object();
    private List<VideoData> cacheQueue = new ArrayList<>();
    private ImageView ivDefault;
    private int nVideoWidth;
    private int nVideoHeight;

    public GSAutoDecodeView(Context context) {
        this(context, null);
    }

    public GSAutoDecodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        // Runs after the three-argument constructor has finished. The one- and two-argument
        // constructors end up with viewId set to hashCode(), while calling the three-argument
        // constructor directly leaves it at 0.
        viewId = hashCode();
    }

    public GSAutoDecodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        GenseeLog.d("GSAutoDecodeView surfaceChanged width = "+width +" heigth = "+ height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new decoder is made for every surface created. It is assigned to mViDecoder last,
        // after its surface and listener are set.
        ViDecoder viDecoder = new ViDecoder();
        viDecoder.setSurface(holder.getSurface());
        viDecoder.setDecodeListener(viewId, this);
        GenseeLog.d("GSAutoDecodeView",
                "surfaceCreated cacheQueue size = " + cacheQueue.size());
        ivDefault.setVisibility(View.VISIBLE);
        mViDecoder = viDecoder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Released under the lock so it cannot overlap a decode call, and then set to null so
        // later frames are dropped.
        synchronized (decoderLock) {
            mViDecoder.release();
            mViDecoder = null;
        }
    }

    private boolean isRBG565(int dataSize, int width, int height) {
        // 宽高按照16对齐
        if (width % 16 != 0) {
            // For example, 1920x1080 rounds to 1920x1088, which matches only 4,177,920 bytes.
            // Frames of that size are dropped.
            width = (16 * ((width / 16) + 1));
        }

        if (height % 16 != 0) {
            height = (16 * ((height / 16) + 1));
        }

        return dataSize == (width * height * 2);

    }

    @Override
    public void onReceiveFrame(byte[] data, int width, int height) {
        // 校验是否是rgb565
        if (isRBG565(data.length, width, height)) {
            GenseeLog.d("GSAutoDecodeView",
                    "onReceiveFrame rgb565 data, will be return");
            return;
        }

        // 收到SPS/PPS时隐藏默认图
        int type = data[4] & 0x1f;

        if ((type == 0x07 || type == 0x08)
                && ivDefault.getVisibility() != View.GONE) {
            post(new Runnable() {
                @Override
                public void run() {
                    ivDefault.setVisibility(View.GONE);
                }
            });
        }

        synchronized (decoderLock) {
            // Frames arriving before surfaceCreated or after surfaceDestroyed are discarded.
            if (null != mViDecoder) {
                mViDecoder.decode(viewId, data, width, height, 0);
            }
        }
    }

    private void init() {
        setBackgroundColor(Color.BLACK);
        setGravity(Gravity.CENTER);

        // The surface view is added before ivDefault, so the placeholder draws above the video.
        mSurfaceView = new SurfaceView(getContext());
        LayoutParams mLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mLayoutParams.addRule(CENTER_IN_PARENT);
        addView(mSurfaceView, mLayoutParams);

        ivDefault = new ImageView(getContext());
        LayoutParams mLayoutParams2 = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(ivDefault, mLayoutParams2);

        SurfaceHolder holder = mSurfaceView.getHolder();
        holder.addCallback(this);
        // Requests an RGB_565 pixel format for the surface the decoder draws into.
        holder.setFormat(PixelFormat.RGB_565);

    }

    public void setDefaultImg(int resId) {
        ivDefault.setBackgroundResource(resId);
    }

    /**
     * 按视频宽高比等比缩放，计算SurfaceView的尺寸
     *
     * @param videoWidth  原始视频宽
     * @param videoHeight 原始视频高
     * @param viewWidth   控件宽
     * @param viewHeight  控件高
     */
    private void calculateSurfaceViewSize(int videoWidth, int videoHeight,
                                          int viewWidth, int viewHeight) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }

        float vW = videoWidth;
        float vH = videoHeight;
        // A 1280x720 video in a 1080x1920 view uses scale min(0.84375, 2.67) and becomes 1080x607
        // after truncation. The view is centred by the rule.
        float scale = Math.min(viewWidth / vW, viewHeight / vH);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSurfaceView
                .getLayoutParams();
        layoutParams.width = (int) (vW * scale);
        layoutParams.height = (int) (vH * scale);
        layoutParams.addRule(CENTER_IN_PARENT);
        mSurfaceView.setLayoutParams(layoutParams);
    }


    @Override
    public void setVisibility(int visibility) {
        // Only the surface view's visibility is changed. It stays attached in every state.
        if(mSurfaceView.getVisibility() != visibility){
            mSurfaceView.setVisibility(visibility);
        }
        super.setVisibility(visibility);
    }

    @Override
    public void renderDefault() {
        // Toggles the surface view to GONE and back to VISIBLE within the same call.
        mSurfaceView.setVisibility(GONE);
        mSurfaceView.setVisibility(VISIBLE);
    }

    @Override
    public void onReceiveFrame(VideoData videoData) {
        onReceiveFrame(videoData.getData(), videoData.getWidth(), videoData.getHeight());
    }

    @Override
    public void onDecodeData(byte[] data, final int width, final int height) {
        // The layout is recalculated only when the resolution changes. It is posted so the layout
        // params are changed on the UI thread, using the view size at run time.
        if(nVideoWidth != width || nVideoHeight != height){
            nVideoWidth = width;
            nVideoHeight = height;
            post(new Runnable() {
                @Override
                public void run() {
                    calculateSurfaceViewSize(width, height, getWidth(),
                            getHeight());
                }
            });
        }


    }

    @Override
    protected void onSizeChanged( final int width, final int height, int oldWidth,
                                  int oldHeight) {
         super.onSizeChanged(width, height, oldWidth, oldHeight);
        // After a 50 ms delay the view is rescaled with the last decoded size. If no frame has
        // been decoded yet, calculateSurfaceViewSize returns without changes.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                calculateSurfaceViewSize(nVideoWidth, nVideoHeight, width,height);
            }
        }, 50);

    }

}
