/*
 * Draws video frames in software. Each RGB_565 frame byte array is copied into a Bitmap sized to
 * the decoded frame, wrapped in a BitmapDrawable and painted through a Matrix onto a canvas locked
 * from the ISurfaceHolder. The matrix combines surface size, display size and decoded size
 * according to the RenderMode, and is rebuilt whenever any of them changes. A static LOCK
 * serialises bitmap replacement and frame drawing against surfaceDestroyed, which recycles the
 * bitmap. Surface callbacks redraw the last frame, or a stored default bitmap when no frame is
 * held.
 */
package com.gensee.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.gensee.utils.GenseeLog;

import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;

public class ViSoftRender implements IVideoIndication {

    /**
     * Static, so all renderer instances in the process share one lock.
     */
    private static final Object LOCK = new Object();

    private final static String TAG = "ViSoftRender";

    private ISurfaceHolder mHolder;

    private RenderMode renderMode = RenderMode.RM_ADPT_XY;

    /**
     * Set by surfaceDestroyed and cleared by surfaceCreated; while true, frames are dropped and no
     * canvas is locked.
     */
    private boolean isDestroyed;

    private int mWidth;

    private int mHeight;

    private Matrix m;

    private int defColor = Color.BLACK;

    /**
     * Soft references let these bitmaps be reclaimed under memory pressure; a cleared frame bitmap
     * reference is replaced by a newly allocated bitmap on the next frame.
     */
    private SoftReference<Bitmap> videoBit;
    private BitmapDrawable drawable;
    /**
     * Decoded frame size, which is also the bitmap size; mVideoWidth and mVideoHeight hold the
     * display size, and the matrix scales from one to the other.
     */
    private int mH264Width;
    private int mH264Height;
    private int mVideoWidth;
    private int mVideoHeight;
    private SoftReference<Bitmap> defBitmapRef = null;
    private boolean isFillXY = false;

    /**
     * Last frame received, kept so surfaceChanged can redraw it; renderDefault clears it.
     */
    private byte[] data = null;

    public byte[] getData() {
        return data;
    }

    /**
     * Reports the decoded frame size, not the display size.
     */
    public int getVideoWidth() {
        return mH264Width;
    }

    public int getVideoHeight() {
        return mH264Height;
    }

    public RenderMode getRenderMode() {
        return renderMode;
    }

    /**
     * Redraws at once with the bitmap's current pixels, so the mode change shows without waiting
     * for a new frame.
     */
    public void setRenderMode(RenderMode renderModeValue) {
        GenseeLog.d(TAG, "setRenderMode renderMode = " + renderModeValue);
        this.renderMode = renderModeValue;
        if (!isDestroyed && videoBit != null && drawable != null) {
            synchronized (LOCK) {
                updateVideoMatrix();
                drawFram(mHolder, m, drawable, false);
            }
        }
    }

    public ViSoftRender(ISurfaceHolder holder) {
        mHolder = holder;
    }

    @Override
    public void onReceiveFrame(byte[] frame, int width, int height) {
        this.data = frame;
        onReceiveData(frame, width, height, width, height);
    }

    @Override
    public void onReceiveFrame(VideoData data) {
        this.data = data.getData();
        onReceiveData(data.getData(), data.getWidth(), data.getHeight(),
                data.getDisplayW(), data.getDisplayH());
    }

    /**
     * Rebuilds the matrix only when the surface size changed and a frame size is known, then
     * repaints the last frame through onReceiveData, or the default bitmap when no frame is held.
     */
    public void surfaceChanged(int w, int h) {
        if (w == mWidth && h == mHeight) {
            GenseeLog.d(TAG, "surfaceChanged size unchanged");
        } else {
            mWidth = w;
            mHeight = h;
            if (mH264Width > 0 && mH264Height > 0) {
                updateVideoMatrix();
            }
        }

        if (data != null) {
            onReceiveData(data, mH264Width, mH264Height, mVideoWidth,
                    mVideoHeight);
        } else {
            Bitmap bitmap = null;
            if (defBitmapRef != null) {
                bitmap = defBitmapRef.get();
            }

            if (bitmap != null) {
                renderDrawble(mHolder, bitmap);
            }
        }
    }

    public void surfaceCreated() {
        isDestroyed = false;
    }

    /**
     * Recycles the frame bitmap under LOCK so no draw is using it, and drops the reference; after
     * surfaceCreated, the next frame allocates a fresh one.
     */
    public void surfaceDestroyed() {
        synchronized (LOCK) {
            isDestroyed = true;
            Bitmap bitmap;
            if (videoBit != null) {
                bitmap = videoBit.get();
                if (bitmap != null) {
                    bitmap.recycle();
                }
                videoBit.clear();
                videoBit = null;
            }
        }
    }

    protected void onReceiveData(byte[] frame, int h264W, int h264H,
                                 int videoW, int videoH) {

        // Empty or zero-sized frames are dropped before the lock is taken.
        if (h264W == 0 || h264H == 0 || frame == null || frame.length <= 0) {

            GenseeLog.w(TAG + " -> onReceiveData h264Width = " + h264W + " h264Height = " + h264H);
            return;
        }

        synchronized (LOCK) {

            if (isDestroyed) {
                return;
            }

            // A new bitmap is needed when the decoded size changes, or when the old one was
            // destroyed, collected or never made.
            if (mH264Width != h264W
                    || mH264Height != h264H || videoBit == null) {

                Bitmap bitmap = null;
                if (videoBit != null) {
                    bitmap = videoBit.get();
                }
                videoBit = null;
                try {
                    videoBit = new SoftReference<Bitmap>(
                            Bitmap.createBitmap(h264W, h264H,
                                    Bitmap.Config.RGB_565));
                } catch (OutOfMemoryError e) {
                    GenseeLog.w("OutOfMemoryError video err!");
                }

                // The old bitmap is recycled only after the new allocation was attempted, and it
                // is freed even when that allocation failed.
                if (bitmap != null) {
                    bitmap.recycle();
                }

                // On allocation failure the size fields stay unchanged, so the next frame retries
                // the allocation.
                if (videoBit == null) {
                    System.gc();
                    return;
                }

                mH264Width = h264W;
                mH264Height = h264H;

                drawable = new BitmapDrawable(mHolder.getContext()
                        .getApplicationContext().getResources(), videoBit.get());
                drawable.setBounds(0, 0, mH264Width, mH264Height);

                updateVideoMatrix();

            }

            if (videoW != mVideoWidth || videoH != mVideoHeight) {
                mVideoWidth = videoW;
                mVideoHeight = videoH;
                updateVideoMatrix();
            }

            Bitmap b = null;
            try {
                b = videoBit.get();
                if (null != b) {
                    // The array must hold at least width*height*2 bytes for RGB_565, e.g. 614400
                    // for 640x480; a shorter one throws, and the frame is skipped without drawing.
                    b.copyPixelsFromBuffer(ByteBuffer.wrap(frame));
                } else {
                    GenseeLog.w(TAG, "b is null");
                }
            } catch (RuntimeException e) {
                GenseeLog.w(TAG, e);
                return;
            } catch (Exception e) {
                GenseeLog.w(TAG, e);
                return;
            }

            drawFram(mHolder, m, drawable, false);
        }

    }

    /**
     * With isNeedDraw true, only the background colour is painted; otherwise the drawable is drawn
     * through m. save and restore keep the matrix from leaking into later draws, and the canvas is
     * posted only if the surface was not destroyed in the meantime.
     */
    protected void drawFram(ISurfaceHolder holder, Matrix m,
                            Drawable drawable, boolean isNeedDraw) {

        if (holder == null) {
            return;
        }

        Canvas c = null;
        if (!isDestroyed) {
            c = holder.lockCanvas();
        }

        if (c != null) {
            c.save();
            c.drawColor(defColor);
            if (!isNeedDraw && drawable != null) {
                try {
                    c.concat(m);
                    drawable.draw(c);
                } catch (Exception e) {
                    GenseeLog.w(TAG, e.getMessage());
                }
            }
            c.restore();
            if (!isDestroyed) {
                try {
                    holder.unlockCanvasAndPost(c);
                } catch (Exception e) {
                    GenseeLog.w(TAG, e.getMessage());
                }
            }
        }

    }

    /**
     * Forgets the stored frame, so surfaceChanged will not bring it back, and paints the surface
     * with defColor alone.
     */
    @Override
    public void renderDefault() {
        if (data != null) {
            data = null;
        }
        drawFram(mHolder, null, null, true);
    }

    public void setDefColor(int color) {
        defColor = color;
    }

    /**
     * fitX and fitY scale the display size to the surface, and scalex and scaley scale the decoded
     * size to the display size, so their product maps decoded pixels to surface pixels. Example:
     * decoded and display 640x480 on a 1280x720 surface give fitX 2 and fitY 1.5.
     */
    private void updateVideoMatrix() {
        if (m == null) {
            m = new Matrix();
        }

        m.reset();

        float fitX = mWidth * 1.0f / mVideoWidth;
        float fitY = mHeight * 1.0f / mVideoHeight;

        float scalex = mVideoWidth * 1.0f / mH264Width;
        float scaley = mVideoHeight * 1.0f / mH264Height;
        switch (renderMode) {
            case RM_FILL_XY:
                m.postScale(fitX * scalex, fitY * scaley);
                break;
            // Crop uses the larger fit: with fitX 2 the 480 rows become 960, and values[5], the Y
            // translation, is (720-960)/2 = -120, cutting 120 rows at the top and at the bottom.
            case RM_FILL_CENTER_CROP:
                float[] values = new float[9];
                if (fitX > fitY) {
                    m.postScale(fitX * scalex, fitX * scaley);
                    m.getValues(values);
                    values[5] = (mHeight - mVideoHeight * fitX) / 2;
                } else {
                    m.postScale(fitY * scalex, fitY * scaley);
                    m.getValues(values);
                    values[2] = (mWidth - mVideoWidth * fitY) / 2;
                }
                m.setValues(values);
                GenseeLog.d(TAG, "updateVideoMatrix RM_FILL_CENTER_CROP values = " + values);
                break;
            // Fit-inside uses the smaller fit: with fitY 1.5 the width becomes 960, and values[2],
            // the X translation, is (1280-960)/2 = 160 on each side.
            case RM_ADPT_XY:
                float[] values2 = new float[9];
                if (fitX < fitY) {
                    m.postScale(fitX * scalex, fitX * scaley);
                    m.getValues(values2);
                    values2[5] = (mHeight - mVideoHeight * fitX) / 2;
                } else {
                    m.postScale(fitY * scalex, fitY * scaley);
                    m.getValues(values2);
                    values2[2] = (mWidth - mVideoWidth * fitY) / 2;
                }
                m.setValues(values2);
                GenseeLog.d(TAG, "updateVideoMatrix RM_ADPT_XY values = " + values2);
                break;
            // Draws at display size without fitting to the surface, centred; a display larger than
            // the surface gives negative offsets and is cropped. It is skipped when either fit is
            // not positive, leaving the identity matrix.
            case RM_CENTER:
                if (fitX > 0 && fitY > 0) {
                    m.postScale(scalex, scaley);
                    m.postTranslate((mWidth - mVideoWidth) / 2.0f,
                            (mHeight - mVideoHeight) / 2.0f);
                }
                break;
        }
    }

    /**
     * Stores a bitmap to show when no frame is held, recycling the previous one, and draws it now
     * unless the surface is gone; isFull selects stretching to the surface.
     */
    public void renderDrawble(Bitmap bitmap, boolean isFull) {
        if (bitmap == null) {
            return;
        }

        this.isFillXY = isFull;

        if (defBitmapRef != null) {
            Bitmap bitmap2 = defBitmapRef.get();
            if (bitmap2 != null) {
                bitmap2.recycle();
            }
            defBitmapRef.clear();
        }

        defBitmapRef = new SoftReference<Bitmap>(bitmap);

        if (!isDestroyed) {
            renderDrawble(mHolder, bitmap);
        }
    }

    /**
     * Stretches when isFillXY is set. Otherwise a bitmap larger than the surface on either side is
     * scaled down by the smaller ratio and centred on the other axis, and a smaller one is centred
     * unscaled. Example: 800x600 on 400x400 gives ratios 0.5 and 0.667, so it is scaled by 0.5 to
     * 400x300 with a 50 pixel top offset.
     */
    private void renderDrawble(ISurfaceHolder holder, Bitmap bitmap) {

        Matrix m = new Matrix();

        float width = bitmap.getWidth();
        float height = bitmap.getHeight();

        if (isFillXY) {
            float fitX = mWidth / width;
            float fitY = mHeight / height;
            m.postScale(fitX, fitY);
        } else {
            if (width > mWidth || height > mHeight) {
                float x = mWidth / width;
                float y = mHeight / height;
                if (x > y) {
                    m.postScale(y, y);
                    m.postTranslate((mWidth - width * y) / 2, 0);
                } else {
                    m.postScale(x, x);
                    m.postTranslate(0, (mHeight - height * x) / 2);
                }
            } else {
                m.postTranslate((mWidth - width) / 2, (mHeight - height) / 2);
            }
        }

        BitmapDrawable drawable = new BitmapDrawable(mHolder.getContext()
                .getResources(), bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());

        drawFram(holder, m, drawable, false);

    }

}
