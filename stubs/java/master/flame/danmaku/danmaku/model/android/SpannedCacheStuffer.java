// Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served): draws plain or spanned text with a StaticLayout.
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class SpannedCacheStuffer extends BaseCacheStuffer {

    private static StaticLayout layout(BaseDanmaku danmaku, TextPaint paint) {
        CharSequence text = danmaku.text == null ? "" : danmaku.text;
        int w = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
        return new StaticLayout(text, paint, Math.max(w, 1), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
    }

    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        StaticLayout l = layout(danmaku, paint);
        danmaku.paintWidth = l.getWidth() + 2 * danmaku.padding;
        danmaku.paintHeight = l.getHeight() + 2 * danmaku.padding;
    }

    @Override
    public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top, TextPaint paint) {
        if (mProxy != null) {
            mProxy.prepareDrawing(danmaku, false);
        }
        drawBackground(danmaku, canvas, left, top);
        float x = left + danmaku.padding;
        float y = top + danmaku.padding;
        if (danmaku.textShadowColor != 0 && !(danmaku.text instanceof Spanned)) {
            TextPaint stroke = new TextPaint(paint);
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setStrokeWidth(3f);
            stroke.setColor(danmaku.textShadowColor);
            drawStroke(danmaku, String.valueOf(danmaku.text), canvas, x, y - stroke.ascent(), stroke);
        }
        canvas.save();
        canvas.translate(x, y);
        layout(danmaku, paint).draw(canvas);
        canvas.restore();
        if (danmaku.borderColor != 0) {
            Paint border = new Paint();
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(2f);
            border.setColor(danmaku.borderColor);
            canvas.drawRect(left, top, left + danmaku.paintWidth, top + danmaku.paintHeight, border);
        }
    }

    public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
        canvas.drawText(lineText, left, top, paint);
    }

    public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
    }
}
