// Stand-in for DanmakuFlameMaster's DanmakuView (master.flame.danmaku, not served): a plain View that scrolls the
// text items it is given from right to left (or holds them at the bottom) on its own clock, drawn by the
// context's cache stuffer.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {

    /** how long one item stays on screen at speed factor 1 */
    public static final long DURATION = 3800;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BaseDanmaku> items = new ArrayList<BaseDanmaku>();
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final DanmakuTimer timer = new DanmakuTimer();
    private DrawHandler.Callback callback;
    private DanmakuContext config;
    private boolean prepared, started, paused;
    private long base, pausedAt;
    private int nextLine;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void prepare(final BaseDanmakuParser parser, DanmakuContext config) {
        this.config = config;
        final float density = getResources().getDisplayMetrics().density;
        parser.setDisplayer(new IDisplayer() {
            @Override
            public float getDensity() {
                return density;
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (items) {
                    items.addAll(parser.getDanmakus().getItems());
                }
                prepared = true;
                if (callback != null) {
                    callback.prepared();
                }
            }
        });
    }

    @Override
    public void showFPS(boolean show) {
    }

    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    @Override
    public void start() {
        started = true;
        paused = false;
        base = SystemClock.uptimeMillis();
        postInvalidate();
    }

    @Override
    public long getCurrentTime() {
        if (!started) {
            return 0;
        }
        return (paused ? pausedAt : SystemClock.uptimeMillis()) - base;
    }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        synchronized (items) {
            items.add(item);
        }
        postInvalidate();
    }

    /** the items not yet scrolled off, for a look from tests */
    public List<BaseDanmaku> getDanmakus() {
        synchronized (items) {
            return new ArrayList<BaseDanmaku>(items);
        }
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(INVISIBLE);
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void pause() {
        if (!paused) {
            pausedAt = SystemClock.uptimeMillis();
            paused = true;
        }
    }

    @Override
    public void resume() {
        if (paused) {
            base += SystemClock.uptimeMillis() - pausedAt;
            paused = false;
            postInvalidate();
        }
    }

    @Override
    public void clearDanmakusOnScreen() {
        long now = getCurrentTime();
        synchronized (items) {
            Iterator<BaseDanmaku> it = items.iterator();
            while (it.hasNext()) {
                if (it.next().time <= now) {
                    it.remove();
                }
            }
        }
        invalidate();
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        prepared = started = paused = false;
        callback = null;
        synchronized (items) {
            items.clear();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started || config == null) {
            return;
        }
        long now = getCurrentTime();
        timer.update(now);
        if (callback != null) {
            callback.updateTimer(timer);
        }
        BaseCacheStuffer stuffer = config.getCacheStuffer();
        long duration = (long) (DURATION * config.getScrollSpeedFactor());
        boolean more = false;
        synchronized (items) {
            Iterator<BaseDanmaku> it = items.iterator();
            while (it.hasNext()) {
                BaseDanmaku d = it.next();
                if (d.time > now) {
                    more = true;
                    continue;
                }
                if (now - d.time > duration) {
                    it.remove();
                    stuffer.releaseResource(d);
                    continue;
                }
                paint.setTextSize(d.textSize * config.getScaleTextSize());
                paint.setColor(d.textColor);
                if (d.line < 0) {
                    stuffer.measure(d, paint, false);
                    d.line = nextLine++ % config.getMaximumLines(d.getType());
                    if (callback != null) {
                        callback.danmakuShown(d);
                    }
                }
                float x, y;
                if (d.getType() == BaseDanmaku.TYPE_FIX_BOTTOM) {
                    x = (getWidth() - d.paintWidth) / 2;
                    y = getHeight() - d.paintHeight * (d.line + 1);
                } else {
                    x = getWidth() - (now - d.time) * (getWidth() + d.paintWidth) / duration;
                    y = d.line * d.paintHeight;
                }
                stuffer.drawDanmaku(d, canvas, x, y, paint);
                more = true;
            }
        }
        if (more && !paused) {
            postInvalidateDelayed(16);
        } else if (callback != null) {
            callback.drawingFinished();
        }
    }
}
