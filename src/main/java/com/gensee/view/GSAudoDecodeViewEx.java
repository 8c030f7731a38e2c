/*
 * Video view that decodes incoming frames onto a TextureView with a placeholder image layered
 * above it. When the SurfaceTexture becomes available, a ViDecoder is bound to a new Surface.
 * Frames from onReceiveFrame are decoded under decoderLock until the texture is destroyed, which
 * releases the decoder and then the surface. The decoder reports frame sizes back through
 * onDecodeData. Whenever the video resolution changes, or the view itself is resized, the
 * TextureView's layout is recomputed on the UI thread from renderMode. The placeholder stays
 * visible until a frame whose NAL type is 7 or 8 arrives.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gensee.media.IVideoIndication;
import com.gensee.media.OnVideoDecodeListener;
import com.gensee.media.RenderMode;
import com.gensee.media.ViDecoder;
import com.gensee.media.VideoData;
import com.gensee.utils.GenseeLog;

public class GSAudoDecodeViewEx extends RelativeLayout implements IVideoIndication,
        OnVideoDecodeListener, TextureView.SurfaceTextureListener {
    private static final String TAG = "GSAudoDecodeViewEx";
    /**
     * Never reassigned in this class, so both setDecodeListener and decode receive 0.
     */
    private long viewId = 0;
    private TextureView mTextureView;
    private ViDecoder mViDecoder;
    private Surface mSurface;
    /**
     * Held while decoding and while releasing, so a release waits for an in-progress decode call
     * and no decode runs on a released decoder.
     */
    private final Object decoderLock = new Object();
    private ImageView ivDefault;
    private int nVideoWidth;
    private int nVideoHeight;
    /**
     * Created once, then replaced by the sized params from calculateSurfaceViewSize. This lets a
     * re-added TextureView keep the last computed size and margins.
     */
    private RelativeLayout.LayoutParams lpTextureView;
    private RenderMode renderMode = RenderMode.RM_ADPT_XY;

    /**
     * Takes effect only at the next layout calculation, which runs when the video resolution or
     * the view size changes.
     */
    public void setRenderMode(RenderMode renderMode) {
        this.renderMode = renderMode;
    }

    public GSAudoDecodeViewEx(Context context) {
        this(context, null);
    }

    public GSAudoDecodeViewEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GSAudoDecodeViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setBackgroundColor(Color.BLACK);
        setGravity(Gravity.CENTER);

        mTextureView = new TextureView(getContext());
        mTextureView.setSurfaceTextureListener(this);
        // The texture view is added before ivDefault, and at index 0, so the placeholder always
        // draws on top of the video.
        addTextureView();

        ivDefault = new ImageView(getContext());
        LayoutParams mLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(ivDefault, mLayoutParams);
    }

    private void addTextureView() {
        if (null == mTextureView) {
            return;
        }

        // A View can have only one parent, so the texture view is detached before it is added
        // again.
        if (mTextureView.getParent() != null) {
            removeTextureView();
        }

        if (lpTextureView == null) {
            lpTextureView = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lpTextureView.addRule(CENTER_IN_PARENT);
        }

        addView(mTextureView, 0, lpTextureView);

    }

    private void removeTextureView() {
        // The placeholder is made visible even when the texture view is not attached.
        ivDefault.setVisibility(VISIBLE);

        if (null == mTextureView) {
            return;
        }

        if(mTextureView.getParent() == null){
            return;
        }
        removeView(mTextureView);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The decoder is published to mViDecoder only after its surface and listener are set, so
        // onReceiveFrame never sees a half-configured decoder.
        Surface s = new Surface(surface);
        ViDecoder viDecoder = new ViDecoder();
        viDecoder.setSurface(s);
        mSurface = s;
        viDecoder.setDecodeListener(viewId, this);
        ivDefault.setVisibility(View.VISIBLE);
        mViDecoder = viDecoder;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        GenseeLog.d("GSAutoDecodeView onSurfaceTextureSizeChanged width = "+width +" heigth = "+ height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The surface is released after the decoder, so decoding stops before its output target
        // goes away.
        synchronized (decoderLock) {
            mViDecoder.release();
            mViDecoder = null;
        }
        mSurface.release();
        mSurface = null;
        // Returning true lets the framework release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onDecodeData(byte[] data, final int width, final int height) {
        // Layout is recomputed only when the resolution changes. It is posted because layout
        // params must be changed on the UI thread, and the view size is read when the runnable
        // runs.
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

    /**
     * For a 640x480 video in a 1080x1920 view: RM_ADPT_XY gives scale min(1.6875, 4.0) and a
     * 1080x810 centred view. RM_FILL_CENTER_CROP gives scale 4.0, 2560x1920, and left margin
     * (1080-2560)/2 = -740. RM_CENTER keeps 640x480 with margins of 220 and 720. Any other mode
     * gives a 0x0 view.
     */
    private void calculateSurfaceViewSize(int videoWidth, int videoHeight,
                                          int viewWidth, int viewHeight) {
        // Before the first decoded frame the stored dimensions are 0, so a size-change
        // recalculation returns here without touching the layout.
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        float dW, dH, vW, vH, tW, tH;
        int leftMargin, topMargin, rightMargin, bottomMargin;
        vW = videoWidth;
        vH = videoHeight;
        dW = viewWidth;
        dH = viewHeight;

        switch (renderMode) {
            //按视频原始尺寸居中显示
            case RM_CENTER:
                tW = vW;
                tH = vH;
                leftMargin = ((int) dW - (int) tW) / 2;
                rightMargin = leftMargin;
                topMargin = ((int) dH - (int) tH) / 2;
                bottomMargin = topMargin;
                break;
            case RM_FILL_XY:
                tW = dW;
                tH = dH;
                leftMargin = 0;
                rightMargin = 0;
                topMargin = 0;
                bottomMargin = 0;
                break;
            case RM_ADPT_XY:
                float mX = dW / vW;
                float mY = dH / vH;
                float minValue = Math.min(mX, mY);
                tW = vW * minValue;
                tH = vH * minValue;
                leftMargin = 0;
                rightMargin = 0;
                topMargin = 0;
                bottomMargin = 0;
                break;
            case RM_FILL_CENTER_CROP:
                mX = dW / vW;
                mY = dH / vH;
                float maxValue = Math.max(mX, mY);
                tW = vW * maxValue;
                tH = vH * maxValue;
                leftMargin = ((int) dW - (int) tW) / 2;
                rightMargin = leftMargin;
                topMargin = ((int) dH - (int) tH) / 2;
                bottomMargin = topMargin;
                break;
            default:
                tW = tH = 0;
                leftMargin = 0;
                rightMargin = 0;
                topMargin = 0;
                bottomMargin = 0;
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTextureView
                .getLayoutParams();
        // Stored so that addTextureView reuses the sized params after a detach.
        lpTextureView = layoutParams;
        layoutParams.width = (int) tW;
        layoutParams.height = (int) tH;
        layoutParams.leftMargin = leftMargin;
        layoutParams.rightMargin = rightMargin;
        layoutParams.topMargin = topMargin;
        layoutParams.bottomMargin = bottomMargin;
        layoutParams.addRule(CENTER_IN_PARENT);
        mTextureView.setLayoutParams(layoutParams);
    }


    /**
     * Each dimension is rounded up to a multiple of 16, and the data must then hold exactly 2
     * bytes per pixel. For example, 1270x720 rounds to 1280x720, which matches only 1,843,200
     * bytes.
     */
    private boolean isRBG565(int dataSize, int width, int height) {
        // 宽高按照16对齐
        if (width % 16 != 0) {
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

        // Once the placeholder is GONE, later parameter-set frames stop posting hide requests.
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
            // A null decoder means no surface exists yet, or it has already been destroyed. Frames
            // arriving then are discarded.
            if (null != mViDecoder) {
                mViDecoder.decode(viewId, data, width, height, 0);
            }
        }
    }

    @Override
    public void onReceiveFrame(VideoData videoData) {
        onReceiveFrame(videoData.getData(), videoData.getWidth(), videoData.getHeight());
    }

    @Override
    public void renderDefault() {
        // Detaching the TextureView from the window lets the framework destroy its SurfaceTexture,
        // and re-adding it creates a new one. The decoder is therefore rebuilt through the
        // listener callbacks, with the placeholder shown again.
        removeTextureView();
        addTextureView();
    }

    @Override
    public void setVisibility(int visibility) {
        // GONE detaches the texture view, VISIBLE re-attaches it, and INVISIBLE only hides it.
        // Comparing against the child's visibility avoids repeating the add or remove.
        if(mTextureView.getVisibility() != visibility){
            mTextureView.setVisibility(visibility);
            if(visibility == View.GONE){
                removeTextureView();
            }else if(visibility == View.VISIBLE){
                addTextureView();
            }
        }
        super.setVisibility(visibility);
    }

    public void setDefaultImg(int resId) {
        ivDefault.setBackgroundResource(resId);
    }

    public void setDefaultImgDrawable(int resId, int imgResId, ImageView.ScaleType scaleType) {
        // resId is applied as a colour value, not a resource.
        ivDefault.setBackgroundColor(resId);
        ivDefault.setImageResource(imgResId);
        ivDefault.setScaleType(scaleType);
    }

    @Override
    protected void onSizeChanged( final int width, final int height, int oldWidth,
                                  int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The 50 ms delay defers the recalculation with the new view size and the last decoded
        // video size. It does nothing until a frame has been decoded.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                calculateSurfaceViewSize(nVideoWidth, nVideoHeight, width,height);
            }
        }, 50);

    }
}
