/*
 * Shared state and helpers for point-based annotations: a point list in page coordinates, color,
 * line size and an optional mask filter. Drawing subclasses use mapPoints and bounds, plus
 * strokePaint, which gives a width scaled to the view. Hit tests use distance and hitTolerance in
 * page units. Every access to the point list holds its lock, so reads and writes from different
 * threads see whole lists.
 */
package com.gensee.pdu;

import android.graphics.Matrix;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * 由若干点、颜色和线宽描述的标注（画笔、直线、矩形、椭圆、文字）的公共部分
 */
abstract class AnnoShape extends AbsAnno {
    protected final List<AnnoFPoint> points = new ArrayList<>();
    protected int color = 0xFFFF0000;
    protected int linesize = 2;
    protected MaskFilter maskFilter;

    /**
     * Returns a copy of the current points. Changes to the array do not affect the annotation.
     */
    public AnnoFPoint[] getPoints() {
        synchronized (points) {
            return points.toArray(new AnnoFPoint[0]);
        }
    }

    public void setPoints(List<AnnoFPoint> list) {
        synchronized (points) {
            points.clear();
            points.addAll(list);
        }
    }

    void addPoint(float x, float y) {
        synchronized (points) {
            points.add(new AnnoFPoint(x, y));
        }
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getLinesize() {
        return linesize;
    }

    /**
     * The byte is read as unsigned, so (byte)200 is stored as 200. Line sizes range from 0 to 255.
     */
    public void setLinesize(byte linesize) {
        this.linesize = linesize & 0xFF;
    }

    void setMaskFilter(MaskFilter maskFilter) {
        this.maskFilter = maskFilter;
    }

    /** 文档坐标映射到视图坐标后的点，依次为 x0,y0,x1,y1... */
    protected float[] mapPoints(Matrix matrix) {
        float[] pts;
        synchronized (points) {
            pts = new float[points.size() * 2];
            for (int i = 0; i < points.size(); i++) {
                pts[2 * i] = points.get(i).x;
                pts[2 * i + 1] = points.get(i).y;
            }
        }
        matrix.mapPoints(pts);
        return pts;
    }

    protected Paint strokePaint(Matrix matrix) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // mapRadius(1) gives the view scale. Example: linesize 2 at scale 1.5 gives a 3 px stroke,
        // and widths below 1 px are raised to 1.
        paint.setStrokeWidth(Math.max(1f, linesize * matrix.mapRadius(1f)));
        paint.setMaskFilter(maskFilter);
        return paint;
    }

    /** 前两个点围成的矩形（文档坐标） */
    protected RectF bounds() {
        synchronized (points) {
            if (points.size() < 2) {
                return null;
            }
            AnnoFPoint a = points.get(0);
            AnnoFPoint b = points.get(1);
            return new RectF(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y));
        }
    }

    /** 点到线段的距离，用于命中判断 */
    protected static float distance(float px, float py, AnnoFPoint a, AnnoFPoint b) {
        float dx = b.x - a.x, dy = b.y - a.y;
        float len = dx * dx + dy * dy;
        // Projects the point onto the segment and clamps to the ends. Example: a(0,0), b(10,0):
        // p(5,3) gives 3, and p(-4,3) is clamped to a and gives 5. A segment of zero length
        // measures to a.
        float t = len == 0 ? 0 : Math.max(0, Math.min(1, ((px - a.x) * dx + (py - a.y) * dy) / len));
        float cx = a.x + t * dx - px, cy = a.y + t * dy - py;
        return (float) Math.sqrt(cx * cx + cy * cy);
    }

    protected float hitTolerance() {
        // Half the line width plus a fixed margin, in page units. Line size 2 gives 7.
        return linesize / 2f + 6;
    }
}
