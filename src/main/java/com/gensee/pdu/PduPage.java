/*
 * Holds one document page: its bitmap, its size in page coordinates and the annotations drawn on
 * it. An incoming record goes to addAnnoRecord, which builds an annotation from a type code and a
 * flat coordinate array and hands it to addAnno. There, cleaners remove entries, freehand
 * continuations merge into the stored stroke, and any other annotation replaces one with the same
 * id. drawBitmap paints the page in page coordinates, and recycle releases both the bitmap and the
 * annotations.
 */
package com.gensee.pdu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 文档的一页：页面图片(宽高为文档页坐标)和这一页上的标注
 */
public class PduPage {
    private final int docId;
    private final int pageId;
    /**
     * Page size in document coordinates; it stays zero until setImage supplies a size or a bitmap.
     */
    private int width;
    private int height;
    private Bitmap bitmap;
    private String path;
    /**
     * A copy-on-write list, so an iteration elsewhere works on a snapshot and never fails while
     * records are being added or removed.
     */
    private final List<AbsAnno> annos = new CopyOnWriteArrayList<>();

    public PduPage(int docId, int pageId) {
        this.docId = docId;
        this.pageId = pageId;
    }

    public int getDocId() {
        return docId;
    }

    public int getPageId() {
        return pageId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getPath() {
        return path;
    }

    /**
     * 设置页面图片；width/height 为 0 时取图片大小
     */
    public void setImage(int width, int height, Bitmap bitmap, String path) {
        // The old bitmap is recycled only when a different object replaces it, so passing the same
        // bitmap again keeps it usable.
        if (this.bitmap != null && this.bitmap != bitmap) {
            this.bitmap.recycle();
        }
        this.bitmap = bitmap;
        this.path = path;
        // A positive size wins; otherwise the bitmap's own size is used, and with no bitmap the
        // given value, possibly zero, is kept.
        this.width = width > 0 || bitmap == null ? width : bitmap.getWidth();
        this.height = height > 0 || bitmap == null ? height : bitmap.getHeight();
    }

    /**
     * 解码页面图片(数据或文件)，边长超过 limit 时按 2 的倍数缩小
     */
    public static Bitmap decode(byte[] data, String path, int limit) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the image bounds into outWidth and outHeight, without
        // allocating pixels.
        opts.inJustDecodeBounds = true;
        decode(data, path, opts);
        opts.inSampleSize = 1;
        // Doubles the sample size until the longer side divided by it fits the limit. For example,
        // 4000x3000 with a limit of 1024 goes through 4000, 2000 and 1000, stopping at a sample
        // size of 4 and giving about 1000x750. A limit of zero or less keeps the full size.
        while (limit > 0 && Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > limit) {
            opts.inSampleSize *= 2;
        }
        opts.inJustDecodeBounds = false;
        return decode(data, path, opts);
    }

    private static Bitmap decode(byte[] data, String path, BitmapFactory.Options opts) {
        // Byte data takes precedence; the path is used only when data is null.
        return data != null ? BitmapFactory.decodeByteArray(data, 0, data.length, opts)
                : BitmapFactory.decodeFile(path, opts);
    }

    /**
     * 在文档页坐标(0,0,width,height)上画页面：先铺背景色，再画图片
     */
    public void drawBitmap(Canvas canvas, Context context, int bgColor) {
        // The whole bitmap is stretched into this rectangle, so an image decoded at a reduced
        // sample size still fills the page's full coordinate size.
        RectF rect = new RectF(0, 0, width, height);
        Paint paint = new Paint();
        paint.setColor(bgColor);
        canvas.drawRect(rect, paint);
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, rect, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
    }

    /** 这一页有要显示的标注 */
    public boolean isRefreshAnnos() {
        return !annos.isEmpty();
    }

    public List<AbsAnno> getAnnos() {
        return annos;
    }

    public AbsAnno findAnno(long id) {
        for (AbsAnno anno : annos) {
            if (anno.getId() == id) {
                return anno;
            }
        }
        return null;
    }

    /**
     * 收到标注：清除标注按 removeId 清除；画笔的后续步骤(2,3)并入同 id 的笔画；同 id 的其它标注被替换
     */
    public void addAnno(AbsAnno anno) {
        if (anno instanceof AnnoCleaner) {
            long removeId = ((AnnoCleaner) anno).getRemoveId();
            // A remove id of 0 clears the whole page.
            if (removeId == 0) {
                annos.clear();
            } else {
                removeAnno(removeId);
            }
            return;
        }
        AbsAnno old = findAnno(anno.getId());
        // A freehand record with step type 2 or 3, whose id already belongs to a stored freehand
        // stroke, is a continuation. Its points are appended to that stroke, which keeps its place
        // in the list, and the new object itself is not stored.
        if (anno instanceof AnnoFreepenEx && old instanceof AnnoFreepenEx
                && ((AnnoFreepenEx) anno).getStepType() > 1) {
            AnnoFreepenEx pen = (AnnoFreepenEx) old;
            List<AnnoFPoint> pts = new ArrayList<>(Arrays.asList(pen.getPoints()));
            pts.addAll(Arrays.asList(((AnnoFreepenEx) anno).getPoints()));
            pen.setPoints(pts);
            pen.setStepType(((AnnoFreepenEx) anno).getStepType());
            return;
        }
        // Otherwise an annotation with the same id is dropped, and the new one is appended at the
        // end of the list.
        if (old != null) {
            annos.remove(old);
        }
        annos.add(anno);
    }

    /**
     * 收到一条标注记录(类型码见 AnnosFactory)。points 为文档坐标 x0,y0,x1,y1...：激光笔取第一个点，
     * 直线/箭头/矩形/椭圆取两个点，画笔为全部点，文字取第一个点(左上角，lineSize 为字号)。
     * 清除(3)的 id 是要清除的标注，0 清除整页。画笔(16/18，18 为荧光笔)收到已有 id 时为续笔，
     * 不带点则为收笔。
     */
    public AbsAnno addAnnoRecord(int type, long id, long owner, int color, int lineSize, float[] points, String text) {
        // An unknown type code yields null, and nothing is stored.
        AbsAnno anno = AnnosFactory.crateAnnoByType(type);
        if (anno == null) {
            return null;
        }
        anno.setId(id);
        anno.setOwner(owner);
        anno.setDocId(docId);
        anno.setPageId(pageId);
        // Number of whole x,y pairs; a trailing odd value is ignored, so 5 values give 2 points.
        int n = points == null ? 0 : points.length / 2;
        if (anno instanceof AnnoCleaner) {
            ((AnnoCleaner) anno).setRemoveId(id);
        } else if (anno instanceof AnnoPointer) {
            if (n > 0) {
                ((AnnoPointer) anno).setX(points[0]);
                ((AnnoPointer) anno).setY(points[1]);
            }
        } else {
            // Every type other than cleaner and pointer is treated as a shape that carries colour,
            // line size and points.
            AnnoShape shape = (AnnoShape) anno;
            shape.setColor(color);
            shape.linesize = lineSize;
            for (int i = 0; i < n; i++) {
                shape.addPoint(points[2 * i], points[2 * i + 1]);
            }
            if (anno instanceof AnnoText) {
                ((AnnoText) anno).setText(text);
            } else if (anno instanceof AnnoFreepenEx) {
                AnnoFreepenEx pen = (AnnoFreepenEx) anno;
                pen.setHighLight(type == 18);
                // The step type depends on what is already stored under this id. No freehand
                // stroke gives 1; an existing stroke gives 2 when points arrive and 3 when none
                // do. addAnno then merges steps 2 and 3 into the stored stroke.
                pen.setStepType(findAnno(id) instanceof AnnoFreepenEx ? (n == 0 ? 3 : 2) : 1);
            }
        }
        // The built object is returned even when addAnno merged it into an earlier stroke instead
        // of storing it.
        addAnno(anno);
        return anno;
    }

    public AbsAnno removeAnno(long id) {
        AbsAnno anno = findAnno(id);
        if (anno != null) {
            annos.remove(anno);
        }
        return anno;
    }

    public void recycle() {
        // A null bitmap recycles the current one and resets width and height to zero.
        setImage(0, 0, null, null);
        annos.clear();
    }
}
