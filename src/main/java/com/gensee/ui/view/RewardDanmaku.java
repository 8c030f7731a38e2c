/*
 * Drives a danmaku view that scrolls gift messages from right to left. The constructor builds a
 * DanmakuContext with at most three scrolling lines, overlap prevention and a custom background
 * stuffer. It prepares the view with a parser that yields no items and starts the view once it is
 * prepared, so items come only from the add methods. A gift item joins a level icon and the
 * message in a spannable and stores the level in userId, so BackgroundCacheStuffer can pick the
 * matching background bitmap.
 */
package com.gensee.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ImageSpan;

import com.gensee.utils.GenseeUtils;
import com.gensee.utils.ResManager;

import java.io.InputStream;
import java.util.HashMap;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;

/**
 * 打赏弹幕
 */

public class RewardDanmaku {

    private DanmakuContext mDanmakuContext;
    private Context context;
    private IDanmakuView mDanmakuView;
    private BaseDanmakuParser mParser;

    /**
     * 14 dp in pixels, used as the text size of every gift item.
     */
    private int pixelSizeFromDp14;

    /*铜*/
    public static final int LEVEL_BRONZE = 1;
    /*银*/
    public static final int LEVEL_SILVER = 2;
    /*金*/
    public static final int LEVEL_GOLD = 3;

    public RewardDanmaku(Context context, IDanmakuView danmakuView) {
        this.context = context;
        mDanmakuView = danmakuView;
        initDanmaku();
    }

    private void initDanmaku() {
        mDanmakuContext = DanmakuContext.create();
        pixelSizeFromDp14 = GenseeUtils.dp2px(context, 14);
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        // Caps right-to-left scrolling items at three lines.
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 3); // 设置最大显示行数

        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        // Overlap prevention is switched on for scrolling and bottom-fixed items.
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_BOTTOM, true);

        // 设置弹幕的最大显示行数和有限显示方式
        mDanmakuContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3).setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.0f).setScaleTextSize(0.8f).setCacheStuffer(new BackgroundCacheStuffer(), null)
                .setMaximumLines(maxLinesPair).preventOverlapping(overlappingEnablePair);

        // With no view, only the context is built and nothing is prepared.
        if (mDanmakuView != null) {
            mParser = createParser(null);
            mDanmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer timer) {

                }

                @Override
                public void drawingFinished() {

                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {
                }

                // Playback starts only after the view reports that preparation is done.
                @Override
                public void prepared() {
                    mDanmakuView.start();
                }
            });

            mDanmakuView.prepare(mParser, mDanmakuContext);
            mDanmakuView.showFPS(false);
            mDanmakuView.enableDanmakuDrawingCache(true);
        }
    }

    /**
     * A null stream gives a parser whose parse() returns an empty Danmakus, which is how this
     * class starts with no preloaded items; otherwise the stream goes through the library's loader
     * and parser.
     */
    private BaseDanmakuParser createParser(InputStream stream) {
        if (stream == null) {
            return new BaseDanmakuParser() {
                @Override
                protected Danmakus parse() {
                    return new Danmakus();
                }
            };
        }

        ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);
        // A load error is only printed; parsing goes on with whatever data source the loader
        // holds.
        try {
            loader.load(stream);
        } catch (IllegalDataException e) {
            e.printStackTrace();
        }
        BaseDanmakuParser parser = new BiliDanmukuParser();
        IDataSource<?> dataSource = loader.getDataSource();

        parser.load(dataSource);
        return parser;

    }

    /**
     * Adds a plain scrolling item whose text ends with System.nanoTime(), so each call differs;
     * returns early once the view is released.
     */
    private void addDanmaku(boolean islive) {
        // 本地普通弹幕
        BaseDanmaku danmaku = mDanmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || mDanmakuView == null) {
            return;
        }
        danmaku.text = "这是一条弹幕" + System.nanoTime();
        danmaku.padding = GenseeUtils.dp2px(context, 10);  // 填充边缘
        // priority值越大，显示越快，会优先显示
        danmaku.priority = 0;
        danmaku.isLive = islive;
        danmaku.time = mDanmakuView.getCurrentTime() + 1200; // 显示时间 = 当前时间 + 1200ms;
        // Text size scales with display density; density 2.0 gives 25 × 1.4 = 35.
        danmaku.textSize = 25 * (mParser.getDisplayer().getDensity() - 0.6f);
        danmaku.textColor = Color.WHITE;
        danmaku.textShadowColor = Color.WHITE;
        danmaku.borderColor = Color.GREEN;
        mDanmakuView.addDanmaku(danmaku);
    }


    /**
     * 添加一条礼物弹幕
     *
     * @param message 礼物弹幕内容
     */
    public void addRewardDanmaku(int level, String message) {
        BaseDanmaku danmaku = mDanmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);

        Drawable drawableLevel = null;

        // Level 1, 2 or 3 picks the bronze, silver or gold icon.
        if (LEVEL_BRONZE == level) {
            drawableLevel = context.getResources().getDrawable(ResManager.getDrawableId("gs_ic_danmu_bronze"));
        } else if (LEVEL_SILVER == level) {
            drawableLevel = context.getResources().getDrawable(ResManager.getDrawableId("gs_ic_danmu_silver"));
        } else if (LEVEL_GOLD == level) {
            drawableLevel = context.getResources().getDrawable(ResManager.getDrawableId("gs_ic_danmu_golden"));
        }
        // Bounds must be set before the span measures and draws it, because MyIm reads them for
        // width and height.
        drawableLevel.setBounds(0, 0, drawableLevel.getIntrinsicWidth(), drawableLevel.getIntrinsicHeight());
        SpannableStringBuilder spannable = createSpannable(drawableLevel, message);
        // userId carries the level so drawBackground can choose the matching background.
        danmaku.userId = level;
        danmaku.text = spannable;
        // Padding scales with density; at 3.0 it is 15 × 2.4 = 36 px.
        danmaku.padding = (int) (15 * (mParser.getDisplayer().getDensity() - 0.6f));  // 填充边缘
        // priority值越大，显示越快，会优先显示
        danmaku.priority = 0;
        danmaku.isLive = true;
        danmaku.time = mDanmakuView.getCurrentTime() + 500; // 显示时间 = 当前时间 + 500ms;
        danmaku.textSize = pixelSizeFromDp14;
        danmaku.textColor = Color.WHITE;
        // 0 is a fully transparent colour, so the shadow is not visible.
        danmaku.textShadowColor = 0;
        mDanmakuView.addDanmaku(danmaku);
    }

    /**
     * 将图片和文字放在一个内容里
     *
     * @param drawable 图片
     * @param content  文字内容
     */
    private SpannableStringBuilder createSpannable(Drawable drawable, String content) {
        // Seven characters: the image span covers index 3 to 4, replacing the single b with the
        // icon and leaving three spaces on each side.
        String temp = "   b   ";
        SpannableStringBuilder spannableString = new SpannableStringBuilder(temp);
        MyIm span = new MyIm(drawable, ImageSpan.ALIGN_BASELINE);
        spannableString.setSpan(span, 3, temp.length() - 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The message follows after three spaces, with six trailing spaces after it.
        spannableString.append("   " + content + "      ");
        // Centre alignment and the background colour span cover the whole text, icon included.
        spannableString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new BackgroundColorSpan(Color.parseColor("#00ffffff")), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * ImageSpan that centres its drawable vertically against the text, both when the line is
     * measured and when it is drawn.
     */
    public class MyIm extends ImageSpan {


        public MyIm(Context context, int verticalAlignment) {
            super(context, verticalAlignment);
        }

        public MyIm(Drawable drawable, int verticalAlignment) {
            super(drawable, verticalAlignment);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end,
                           Paint.FontMetricsInt fm) {

            Drawable drawable = getDrawable();
            Rect rect = drawable.getBounds();
            // fm is null when only the width is asked for, and then the metrics are left alone.
            if (fm != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                // 获取文字的高度
                int fontHeight = fmPaint.bottom - fmPaint.top;
                //获取图片一半的高度
                int drHeight = rect.bottom - rect.top;
                int drHeightH = drHeight / 2;
                // 获取文字高度的四分之一
                int fontHeihtH = fontHeight / 4;

                // 依据换行后每行文字的顶端距离和底端距离来调整

                fm.ascent = -(drHeightH + fontHeihtH);
                // Example: font height 40 and icon height 30 give ascent and top -25, descent and
                // bottom 5.
                fm.top = fm.ascent;
                fm.bottom = drHeightH - fontHeihtH;
                fm.descent = fm.bottom;

            }
            // The reported width is the right edge of the bounds, which equals the icon width when
            // the bounds start at 0 as addRewardDanmaku sets them.
            return rect.right;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end,
                         float x, int top, int y, int bottom, Paint paint) {
            Drawable drawable = getDrawable();
            canvas.save();

            // Centres the icon in the line: top 0, bottom 40 and an icon 30 high give transY 5.
            int transY = (bottom - top - drawable.getBounds().bottom) / 2 + top;
            canvas.translate(x, transY);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    public void control(int position) {

        //当由横屏转可视屏幕，隐藏原来弹幕view，以避免放大后弹幕放大
        if (mDanmakuView == null) {
            return;
        }
        mDanmakuView.hide();
        mDanmakuView.show();

        // 切换后，刷新弹幕视图
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            // When prepared, the view is paused and then resumed, since isPaused is true right
            // after pause, which restarts drawing.
            mDanmakuView.pause();
        }
        if (mDanmakuView != null && mDanmakuView.isPrepared() && mDanmakuView.isPaused()) {
            mDanmakuView.resume();
        }
    }

    public void releaseDanmaku() {
        if (mDanmakuView != null) {
            mDanmakuView.release();
            // Nulling the view makes control and addDanmaku return early after release.
            mDanmakuView = null;
        }
    }

    private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {

        private Drawable mDrawable;

        @Override
        public void prepareDrawing(final BaseDanmaku danmaku, boolean fromWorkerThread) {

        }

        // Only Spanned text, which holds the icon span, is replaced when the library frees an
        // item.
        @Override
        public void releaseResource(BaseDanmaku danmaku) {
            // 在这里清除引用或其他可能残留的资源to avoid memory leak
            if (danmaku.text instanceof Spanned) {
                danmaku.text = "";
            }
        }
    };


    /**
     * Draws the level background behind each item and leaves out the text stroke.
     */
    private class BackgroundCacheStuffer extends SpannedCacheStuffer {
        final Paint paint = new Paint();

        /**
         * Always measures as if on a worker thread, whatever the caller passed.
         */
        @Override
        public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
            super.measure(danmaku, paint, true);
        }

        /**
         * Empty body, so no stroke is drawn even though the context sets a stroked style.
         */
        @Override
        public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {

        }

        @Override
        public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
            paint.setColor(0x25309b);

            Bitmap bmpBgLeft = null;

            // The level is read back from userId, set in addRewardDanmaku; the bitmap is decoded
            // on every call.
            if (LEVEL_BRONZE == danmaku.userId) {
                bmpBgLeft = BitmapFactory.decodeResource(context.getResources(), ResManager.getDrawableId("gs_ic_danmu_bronze_bg"));

            } else if (LEVEL_SILVER == danmaku.userId) {
                bmpBgLeft = BitmapFactory.decodeResource(context.getResources(), ResManager.getDrawableId("gs_ic_danmu_silver_bg"));

            } else if (LEVEL_GOLD == danmaku.userId) {
                bmpBgLeft = BitmapFactory.decodeResource(context.getResources(), ResManager.getDrawableId("gs_ic_danmu_golden_bg"));

            }

            int iTop = (int) top;
            int iLeft = (int) left;
            Rect rectSrc = new Rect(iLeft - GenseeUtils.dp2px(context, 30), iTop + (int) danmaku.paintHeight - GenseeUtils.dp2px(context, 5)
                    , iLeft + ((int) danmaku.paintWidth) + GenseeUtils.dp2px(context, 60), iTop + (int) danmaku.paintHeight + GenseeUtils.dp2px(context, 5));
            // Target box is inset 5 dp at top and bottom and ends 15 dp before the right edge;
            // left 100, top 50, width 300, height 60 at density 2 give (100, 60, 370, 100).
            Rect rect = new Rect(iLeft + GenseeUtils.dp2px(context, 0)
                    , iTop + GenseeUtils.dp2px(context, 5)
                    , iLeft + ((int) danmaku.paintWidth) - GenseeUtils.dp2px(context, 15)
                    , iTop + ((int) danmaku.paintHeight) - GenseeUtils.dp2px(context, 5));
            // A null source rect scales the whole bitmap into that box.
            canvas.drawBitmap(bmpBgLeft, null, rect, new Paint());
        }
    }


    /**
     * 通过累计打赏金额获取龙珠级别
     *
     * @param totalReword
     * @return
     */
    public static int getLevelByTotalReword(long totalReword) {
        // 10000 or more is gold, 1000 to 9999 is silver, and anything lower, including 0 or
        // negative, is bronze; e.g. 5000 gives silver.
        int level = 1;

        if (totalReword >= 10000) {
            level = LEVEL_GOLD;//金
        } else if (totalReword >= 1000
                && totalReword < 10000) {
            level = LEVEL_SILVER;//银
        } else {
            level = LEVEL_BRONZE;//铜
        }
        return level;
    }
}
