/*
 * Shows one document page in a view and edits its annotations. matrix maps page coordinates to
 * view coordinates. fit sets it from the show mode and view size, and drag and zoom move it within
 * clamped bounds. Each change is reported through onDocBound. drawAnnos paints the background,
 * then the page (with an optional fade after a page switch), then the page's annotations and any
 * annotation still being drawn. onTouchEvent sends events to local annotation drawing, a
 * third-party pen pointer, or the pan and pinch detectors. Local adds and removes go to the page,
 * to the undo history and data listener, and to the AnnoAction.
 */
package com.gensee.pdu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.gensee.doc.AnnoInputMode;
import com.gensee.doc.CtrlMode;
import com.gensee.doc.DrawMode;
import com.gensee.doc.LINE_SIZE;
import com.gensee.doc.OnAnnoDataListener;
import com.gensee.doc.OnAnnoDataStatus;
import com.gensee.doc.OnAnnoEraseUserIdListener;
import com.gensee.doc.OnDocViewEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 文档视图的实现：按显示模式把文档页适配到视图(matrix 为文档坐标到视图坐标)，先画页面再画标注；
 * 处理单击、双击、拖动、双指缩放，以及本地画标注、橡皮擦和撤销重做。
 */
public class DocViewImpl {

    /**
     * Host hooks. drawDocPage receives a canvas already set to page coordinates, and onDocBound
     * gives the page rectangle in view coordinates after every matrix change.
     */
    public interface onDocViewImplListener {
        void onDocBound(RectF docRect, int viewWidth, int viewHeight);

        void drawDocPage(PduPage page, Canvas canvas, int bgColor);

        void invalidateDraw();

        void postinvalidateDraw();

        boolean isDrawAnnos();
    }

    public interface OnDocLabelListener {
    }

    /**
     * Zoom is capped relative to the fitted scale: with fitScale 0.5 the largest scale is 2.0.
     */
    private static final float MAX_ZOOM = 4f;
    private static final int SWITCH_ANIM_TIME = 300;
    /**
     * Static, so ids of locally made annotations grow across all instances, starting just above
     * this value.
     */
    private static long localAnnoId = 0x7F000000L;

    private final View view;
    /**
     * Main-thread handler that drives the fade redraws. reset removes everything posted on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final ReAndUndoAnnoImpl reAndUndo;
    private onDocViewImplListener implListener;
    private OnDocViewEventListener eventListener;
    private OnDocLabelListener labelListener;
    private OnAnnoEraseUserIdListener eraseUserIdListener;
    private OnAnnoDataListener annoDataListener;
    private AnnoAction annoAction;

    private PduPage page;
    private Bitmap defImg;
    private int bgColor = Color.WHITE;
    private int viewWidth;
    private int viewHeight;
    private int showMode = IGSDocView.SHOW_ADPT_VIEW;
    /**
     * Only scale and translation are ever set, so MSCALE_X is the uniform scale and MTRANS_X/Y are
     * the page's top-left in the view.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Scale chosen by the last fit. It is also the lower bound for pinch zoom.
     */
    private float fitScale = 1f;
    /**
     * Page size the current fit was computed for, or 0 without a fit. setDocPage refits when a
     * page of another size arrives.
     */
    private int fitPageWidth;
    private int fitPageHeight;
    private boolean dragScale;
    private boolean forbidZoom;
    private boolean touchForbidden;
    /**
     * Ensures onEndHDirection fires at most once per touch sequence. ACTION_DOWN clears it.
     */
    private boolean endNotified;
    private boolean endAnimation = true;
    /**
     * Uptime of the last page switch, used as the start of the fade.
     */
    private long switchTime;

    private CtrlMode ctrlMode = CtrlMode.BROWSE;
    private AnnoInputMode annoInputMode = AnnoInputMode.ALL;
    private DrawMode drawMode = DrawMode.FREEPEN;
    /**
     * When set, annotation touches erase instead of drawing. Choosing a draw mode clears it.
     */
    private boolean erase;
    private int paintColor = Color.RED;
    private int strokeWidth = LINE_SIZE.SMALL.getValue();
    private MaskFilter maskFilter;
    /**
     * Half the side of the square eraser head; 0 means the eraser tests only the touch point.
     */
    private int hLType;
    /** 正在画的本地标注，或第三方笔的指示 */
    private AbsAnno drawingAnno;

    private final Runnable animRunnable = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    public DocViewImpl(Context context, View view) {
        this.view = view;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return eventListener != null && eventListener.onSingleClicked(docView());
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return eventListener != null && eventListener.onDoubleClicked(docView());
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Panning only with one finger and no pinch in progress, so a pinch does not also
                // move the page. dx and dy are the distance from the previous event to this one,
                // so drag subtracts them.
                if (e2.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    drag(dx, dy);
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling is done around the pinch focus, so the point under the fingers stays
                // put.
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        reAndUndo = new ReAndUndoAnnoImpl(this);
    }

    /**
     * Null when the host view is not an IGSDocView; listeners then receive null.
     */
    private IGSDocView docView() {
        return view instanceof IGSDocView ? (IGSDocView) view : null;
    }

    public void setOnDocViewImplListener(onDocViewImplListener listener) {
        this.implListener = listener;
    }

    public void setOnDocViewClickedListener(OnDocViewEventListener listener) {
        this.eventListener = listener;
    }

    public void setOnDocLabelListener(OnDocLabelListener listener) {
        this.labelListener = listener;
    }

    public void setOnAnnoEraseUserIdListener(OnAnnoEraseUserIdListener listener) {
        this.eraseUserIdListener = listener;
    }

    /** 撤销重做自己也用这个回调记录步骤，这里另外设置的监听和它同时收到 */
    public void setOnAnnoDataListener(OnAnnoDataListener listener) {
        this.annoDataListener = listener;
    }

    public void setOnReAndUndoListener(OnReAndUndoListener listener) {
        reAndUndo.setOnReAndUndoListener(listener);
    }

    public Handler getHandler() {
        return handler;
    }

    private void invalidate() {
        if (implListener != null) {
            implListener.invalidateDraw();
        }
    }

    // ---------------- 页面与显示模式 ----------------

    public void setDocPage(PduPage docPage) {
        // A switch is a change of document or page id, or a null on either side. Loading the same
        // page again at the same size only redraws and keeps the user's zoom and pan. A new size
        // refits.
        boolean switched = page == null || docPage == null || page.getDocId() != docPage.getDocId()
                || page.getPageId() != docPage.getPageId();
        page = docPage;
        // Any annotation being drawn belonged to the old page state and is dropped.
        drawingAnno = null;
        if (docPage != null) {
            // Undo history is told on every non-null page set, even when the ids are unchanged.
            reAndUndo.onSwitchDocOrPage(docPage.getDocId(), docPage.getPageId());
        }
        if (switched) {
            switchTime = SystemClock.uptimeMillis();
        }
        if (switched || docPage == null || docPage.getWidth() != fitPageWidth || docPage.getHeight() != fitPageHeight) {
            fit();
        } else {
            invalidate();
        }
    }

    public PduPage getDocPage() {
        return page;
    }

    /**
     * Every resize refits and loses the user's zoom and pan.
     */
    public void sizeChanged(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        fit();
    }

    private boolean hasPage() {
        return page != null && page.getWidth() > 0 && page.getHeight() > 0;
    }

    private void setShowMode(int mode) {
        showMode = mode;
        fit();
    }

    /** 按显示模式把页面放到视图中 */
    private void fit() {
        // Starts from identity and clears dragScale, so any user zoom or pan is lost on each
        // refit.
        matrix.reset();
        dragScale = false;
        if (hasPage() && viewWidth > 0 && viewHeight > 0) {
            fitPageWidth = page.getWidth();
            fitPageHeight = page.getHeight();
            // Scales that fit the width and the height exactly. Fill takes the larger and the
            // default mode takes the smaller.
            float sw = viewWidth / (float) fitPageWidth;
            float sh = viewHeight / (float) fitPageHeight;
            switch (showMode) {
                case IGSDocView.SHOW_FILL_VIEW:
                    fitScale = Math.max(sw, sh);
                    break;
                case IGSDocView.SHOW_SOURCE:
                    fitScale = 1f;
                    break;
                case IGSDocView.SHOW_ADPT_WIDTH:
                case IGSDocView.SHOW_ADPT_WIDTH_ALIGN_TOP:
                    fitScale = sw;
                    break;
                case IGSDocView.SHOW_ADPT_HEIGHT:
                case IGSDocView.SHOW_ADPT_HEIGHT_ALIGN_LEFT:
                    fitScale = sh;
                    break;
                default:
                    fitScale = Math.min(sw, sh);
                    break;
            }
            float cw = fitPageWidth * fitScale;
            float ch = fitPageHeight * fitScale;
            matrix.setScale(fitScale, fitScale);
            // Example: page 1000×500, view 500×500, default mode: fitScale 0.5, content 500×250,
            // translation (0,125), so the page is centred vertically. In fill mode, fitScale 1 and
            // the x start of -250 lies inside the clamp range -500..0, so the page stays centred.
            matrix.postTranslate(place(alignLeft() ? 0 : (viewWidth - cw) / 2, cw, viewWidth, alignLeft()),
                    place(alignTop() ? 0 : (viewHeight - ch) / 2, ch, viewHeight, alignTop()));
            notifyBound();
        } else {
            // With no page or no view size the matrix stays identity. Zeroing the fit size makes
            // the next setDocPage refit.
            fitPageWidth = 0;
            fitPageHeight = 0;
        }
        invalidate();
    }

    private boolean alignLeft() {
        return showMode == IGSDocView.SHOW_ADPT_HEIGHT_ALIGN_LEFT;
    }

    private boolean alignTop() {
        return showMode == IGSDocView.SHOW_ADPT_WIDTH_ALIGN_TOP;
    }

    /** 一个方向上的位置：比视图小时对齐开始或居中，比视图大时不留空边 */
    private static float place(float trans, float content, int size, boolean alignStart) {
        if (content <= size) {
            return alignStart ? 0 : (size - content) / 2;
        }
        return Math.max(size - content, Math.min(0, trans));
    }

    /**
     * Callers reach this only with a page, since it reads the page size.
     */
    private void notifyBound() {
        RectF rect = new RectF(0, 0, page.getWidth(), page.getHeight());
        matrix.mapRect(rect);
        implListener.onDocBound(rect, viewWidth, viewHeight);
    }

    private void drag(float dx, float dy) {
        if (!hasPage()) {
            return;
        }
        // Translation is rebuilt from the current values, so the clamp uses the current zoom.
        float[] v = new float[9];
        matrix.getValues(v);
        float s = v[Matrix.MSCALE_X];
        float tx = v[Matrix.MTRANS_X];
        float ty = v[Matrix.MTRANS_Y];
        float ntx = place(tx - dx, page.getWidth() * s, viewWidth, alignLeft());
        float nty = place(ty - dy, page.getHeight() * s, viewHeight, alignTop());
        if (ntx != tx || nty != ty) {
            matrix.postTranslate(ntx - tx, nty - ty);
            dragScale = true;
            notifyBound();
            invalidate();
        }
        // The part of the requested move that the clamp refused. Example: tx 0 at the left edge,
        // finger moves right 30 (dx -30): tx-dx is 30, ntx is 0, over is 30, and DRAG_END_LEFT is
        // sent with 30.
        float over = tx - dx - ntx;
        // Only mostly horizontal moves with at least 1 px refused count. Content narrower than the
        // view cannot move, so any such swipe reports an end.
        if (Math.abs(dx) > Math.abs(dy) && Math.abs(over) >= 1 && !endNotified && eventListener != null) {
            endNotified = true;
            eventListener.onEndHDirection(docView(), over > 0 ? IGSDocView.DRAG_END_LEFT : IGSDocView.DRAG_END_RIGHT,
                    (int) Math.abs(over));
        }
    }

    private void zoom(float factor, float fx, float fy) {
        if (!hasPage() || forbidZoom) {
            return;
        }
        float[] v = new float[9];
        matrix.getValues(v);
        float s = v[Matrix.MSCALE_X];
        // Clamped to [fitScale, fitScale×MAX_ZOOM]. The matrix is then scaled by the ratio of new
        // to old scale around the focus.
        float ns = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, s * factor));
        matrix.postScale(ns / s, ns / s, fx, fy);
        dragScale = true;
        // Re-clamps the translation after scaling, so zooming out does not leave an empty margin.
        // With dx 0 no end-of-drag event can fire.
        drag(0, 0);
        notifyBound();
        invalidate();
    }

    public void showAdaptViewWidthAlignTop() {
        setShowMode(IGSDocView.SHOW_ADPT_WIDTH_ALIGN_TOP);
    }

    public void showAdaptViewHeightAlignLeft() {
        setShowMode(IGSDocView.SHOW_ADPT_HEIGHT_ALIGN_LEFT);
    }

    public void showAdaptViewWidth() {
        setShowMode(IGSDocView.SHOW_ADPT_WIDTH);
    }

    public void showAdaptViewHeight() {
        setShowMode(IGSDocView.SHOW_ADPT_HEIGHT);
    }

    public void showFillView() {
        setShowMode(IGSDocView.SHOW_FILL_VIEW);
    }

    public void showAdaptView() {
        setShowMode(IGSDocView.SHOW_ADPT_VIEW);
    }

    public void showSourceScall() {
        setShowMode(IGSDocView.SHOW_SOURCE);
    }

    public int getShowMode() {
        return showMode;
    }

    /** 用户放大或拖动过文档 */
    public boolean isDragScale() {
        return dragScale;
    }

    public void setBackgroundColor(int color) {
        bgColor = color;
        invalidate();
    }

    /**
     * The default image is drawn centred whenever there is no drawable page. Dropping the page
     * here does not refit.
     */
    public void setDefImg(Bitmap img, boolean ifresetCurPdfPage) {
        defImg = img;
        if (ifresetCurPdfPage) {
            page = null;
        }
        invalidate();
    }

    /** false 时切换页面有 300ms 淡入 */
    public void setEndAnimation(boolean ifEnd) {
        endAnimation = ifEnd;
        invalidate();
    }

    /**
     * With no page, fit clears the fit size and resets the matrix.
     */
    public void clear() {
        page = null;
        drawingAnno = null;
        fit();
    }

    /**
     * Also cancels pending fade redraws and clears the undo and redo history.
     */
    public void reset() {
        handler.removeCallbacksAndMessages(null);
        defImg = null;
        reAndUndo.resetStatus();
        clear();
    }

    // ---------------- 绘制 ----------------

    public void drawAnnos(Canvas canvas) {
        // SRC mode replaces pixels, alpha included, so nothing from the last frame remains.
        canvas.drawColor(bgColor, PorterDuff.Mode.SRC);
        // Read once so the whole frame uses one page even if setDocPage runs meanwhile.
        PduPage docPage = page;
        if (docPage == null || docPage.getWidth() <= 0 || docPage.getHeight() <= 0) {
            if (defImg != null) {
                canvas.drawBitmap(defImg, (viewWidth - defImg.getWidth()) / 2f, (viewHeight - defImg.getHeight()) / 2f, null);
            }
            return;
        }
        int alpha = 255;
        if (!endAnimation) {
            // Linear fade over SWITCH_ANIM_TIME: 150 ms after the switch gives 150×255/300 = 127.
            // Until 255 is reached, a redraw is posted every 16 ms.
            alpha = (int) Math.min(255, (SystemClock.uptimeMillis() - switchTime) * 255 / SWITCH_ANIM_TIME);
            if (alpha < 255) {
                handler.removeCallbacks(animRunnable);
                handler.postDelayed(animRunnable, 16);
            }
        }
        // A translucent layer is used only while fading. Restoring to the saved count removes the
        // page transform before annotations are drawn.
        int save = alpha < 255 ? canvas.saveLayerAlpha(null, alpha) : canvas.save();
        canvas.concat(matrix);
        implListener.drawDocPage(docPage, canvas, bgColor);
        canvas.restoreToCount(save);
        if (implListener.isDrawAnnos()) {
            // Annotations get the matrix instead of a transformed canvas, so each computes its own
            // view-scaled stroke width and is never faded.
            for (AbsAnno anno : docPage.getAnnos()) {
                anno.draw(canvas, matrix);
            }
        }
        // The annotation being drawn is painted last, on top, even when isDrawAnnos is false.
        AbsAnno drawing = drawingAnno;
        if (drawing != null) {
            drawing.draw(canvas, matrix);
        }
    }

    public void onAnnoAdd(AbsAnno anno) {
        // Added to the page only if it belongs to the shown document and page. The view redraws in
        // any case.
        if (page != null && anno.getDocId() == page.getDocId() && anno.getPageId() == page.getPageId()) {
            page.addAnno(anno);
        }
        invalidate();
    }

    public void onAnnoDel(AbsAnno anno) {
        // Removal is by id only, without checking document or page ids.
        if (page != null) {
            page.removeAnno(anno.getId());
        }
        invalidate();
    }

    public void onUpdate() {
        invalidate();
    }

    // ---------------- 触摸 ----------------

    public void forbidZoomGestrue(boolean forbidZoomGestrue) {
        forbidZoom = forbidZoomGestrue;
    }

    public void setTouchforbidden(boolean touchforbidden) {
        touchForbidden = touchforbidden;
    }

    public int setTouchScreenEvent(MotionEvent event) {
        return onTouchEvent(event, true);
    }

    public void setThirdPartyMotionEvent(MotionEvent event) {
        onTouchEvent(event, false);
    }

    /**
     * @param isScreen true 屏幕触摸，false 第三方手写设备
     * @return 0 不处理，1 已处理
     */
    public int onTouchEvent(MotionEvent event, boolean isScreen) {
        // Forbidden touch is the only case that returns 0; every other event counts as handled.
        if (touchForbidden) {
            return 0;
        }
        // ALL accepts both sources, TOUCH only screen events, HAND only third-party events.
        boolean inputAllowed = annoInputMode == AnnoInputMode.ALL
                || annoInputMode == (isScreen ? AnnoInputMode.TOUCH : AnnoInputMode.HAND);
        // Annotation input needs annotation mode, an allowed source, a page and exactly one
        // pointer. Otherwise third-party events move the pen pointer and screen events go to the
        // pan and pinch detectors.
        if (ctrlMode == CtrlMode.ANNO && inputAllowed && hasPage() && event.getPointerCount() == 1) {
            makeAnno(event);
        } else if (!isScreen) {
            penPointer(event);
        } else {
            // A new touch sequence may report a drag end again.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                endNotified = false;
            }
            // Skipping the scale detector keeps pinches from being seen while zoom is forbidden;
            // zoom also checks the flag.
            if (!forbidZoom) {
                scaleDetector.onTouchEvent(event);
            }
            gestureDetector.onTouchEvent(event);
        }
        return 1;
    }

    /**
     * Inverts the page-to-view matrix. Example: scale 0.5 with translation (0,125) maps touch
     * (100,225) to page (200,200).
     */
    private float[] toPage(MotionEvent event) {
        float[] pt = {event.getX(), event.getY()};
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        inverse.mapPoints(pt);
        return pt;
    }

    /** 第三方笔在页面上的位置，抬笔后消失 */
    private void penPointer(MotionEvent event) {
        int action = event.getActionMasked();
        // Up, cancel or no page removes the pointer. Any other event replaces it with a new one at
        // the pen position, drawn as drawingAnno.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || !hasPage()) {
            drawingAnno = null;
        } else {
            float[] pt = toPage(event);
            ThirdPartyPenAnnoPointer pointer = new ThirdPartyPenAnnoPointer();
            pointer.setType(17);
            pointer.setX(pt[0]);
            pointer.setY(pt[1]);
            drawingAnno = pointer;
        }
        invalidate();
    }

    /**
     * Callers ensure a page exists; the page's ids and list are used directly.
     */
    private void makeAnno(MotionEvent event) {
        float[] pt = toPage(event);
        int action = event.getActionMasked();
        if (erase) {
            // Down, move and up each erase at most one annotation under the point.
            if (action != MotionEvent.ACTION_CANCEL) {
                eraseAt(pt[0], pt[1]);
            }
            return;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            // Each press creates a new annotation of the current draw mode with a new local id.
            // Shapes take the current color, width and mask filter along with the press point.
            AbsAnno anno = AnnosFactory.crateAnnoByType(drawMode.getValue());
            anno.setId(++localAnnoId);
            anno.setDocId(page.getDocId());
            anno.setPageId(page.getPageId());
            if (anno instanceof AnnoShape) {
                AnnoShape shape = (AnnoShape) anno;
                shape.setColor(paintColor);
                shape.setLinesize((byte) strokeWidth);
                shape.setMaskFilter(maskFilter);
                shape.addPoint(pt[0], pt[1]);
            }
            drawingAnno = anno;
        } else if (drawingAnno == null) {
            return;
        }
        // Pointers follow the finger. Freehand adds a point per move, and other shapes keep the
        // press point and replace the second point. Example: press (10,10), move to (50,40) gives
        // points [(10,10),(50,40)].
        if (drawingAnno instanceof AnnoPointer) {
            ((AnnoPointer) drawingAnno).setX(pt[0]);
            ((AnnoPointer) drawingAnno).setY(pt[1]);
        } else if (drawingAnno instanceof AnnoFreepen) {
            if (action == MotionEvent.ACTION_MOVE) {
                ((AnnoShape) drawingAnno).addPoint(pt[0], pt[1]);
            }
        } else {
            // Everything that is neither pointer nor freehand is treated as an AnnoShape here.
            AnnoShape shape = (AnnoShape) drawingAnno;
            List<AnnoFPoint> pts = new ArrayList<>();
            pts.add(shape.getPoints()[0]);
            pts.add(new AnnoFPoint(pt[0], pt[1]));
            shape.setPoints(pts);
        }
        // On release the annotation is committed: added to the page, recorded for undo and
        // listeners, and sent to the room. It is cleared from drawingAnno first, so it is not
        // drawn twice.
        if (action == MotionEvent.ACTION_UP) {
            AbsAnno anno = drawingAnno;
            drawingAnno = null;
            page.addAnno(anno);
            notifyAnnoData(anno, OnAnnoDataStatus.ADD);
            if (annoAction != null) {
                annoAction.sendAnno(anno, null);
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            // A cancelled annotation is dropped without being recorded or sent.
            drawingAnno = null;
        }
        invalidate();
    }

    /**
     * The undo history always records the step. The outside listener is skipped when it is the
     * undo object, which would otherwise get the step twice.
     */
    private void notifyAnnoData(AbsAnno anno, OnAnnoDataStatus status) {
        reAndUndo.onAnnoData(anno, status);
        if (annoDataListener != null && annoDataListener != reAndUndo) {
            annoDataListener.onAnnoData(anno, status);
        }
    }

    /** 擦除该点上最上面的标注，hLType 大于 0 时橡皮头是边长 2*hLType 的方块 */
    private void eraseAt(float x, float y) {
        // Goes from the last annotation back, which is the one drawn on top. Example with hLType 5
        // at (100,100): the centre and (95,95), (105,95), (95,105), (105,105) are tested.
        List<AbsAnno> annos = page.getAnnos();
        for (int i = annos.size() - 1; i >= 0; i--) {
            AbsAnno anno = annos.get(i);
            if (anno.contain(x, y) || (hLType > 0 && (anno.contain(x - hLType, y - hLType)
                    || anno.contain(x + hLType, y - hLType) || anno.contain(x - hLType, y + hLType)
                    || anno.contain(x + hLType, y + hLType)))) {
                removeLocal(anno);
                invalidate();
                return;
            }
        }
    }

    /**
     * Used by the eraser and by eraseAll, so each such removal is recorded for undo and sent to
     * the room.
     */
    private void removeLocal(AbsAnno anno) {
        page.removeAnno(anno.getId());
        notifyAnnoData(anno, OnAnnoDataStatus.DEL);
        if (annoAction != null) {
            annoAction.deleteAnno(anno, false);
        }
    }

    // ---------------- 画笔设置 ----------------

    public AnnoInputMode getAnnoInputMode() {
        return annoInputMode;
    }

    public void setAnnoInputMode(AnnoInputMode annoInputMode) {
        this.annoInputMode = annoInputMode;
    }

    public void setCtrlMode(CtrlMode ctrlMode) {
        this.ctrlMode = ctrlMode;
    }

    /**
     * Choosing a draw mode also leaves eraser mode.
     */
    public void setAnnoMakeType(DrawMode annoMakeType) {
        drawMode = annoMakeType;
        erase = false;
    }

    public void setIndicate() {
        setAnnoMakeType(DrawMode.POINTER);
    }

    public void setErase() {
        erase = true;
    }

    public void setHLType(int hLType) {
        this.hLType = hLType;
    }

    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
    }

    public void setStrokeWidth(LINE_SIZE lineSize) {
        // The value is later narrowed to a byte by setLinesize and read back as 0..255.
        strokeWidth = lineSize.getValue();
    }

    /**
     * Mask filters apply only to annotations created afterwards. Existing ones keep theirs.
     */
    public void setBlurMaskFilter() {
        maskFilter = new BlurMaskFilter(4, BlurMaskFilter.Blur.NORMAL);
    }

    public void setEmbossmMaskFilter() {
        maskFilter = new EmbossMaskFilter(new float[]{1, 1, 1}, 0.4f, 6, 3.5f);
    }

    /** 清除当前页的标注(有 OnAnnoEraseUserIdListener 时只清除它允许的用户的) */
    public void eraseAll() {
        if (page == null) {
            return;
        }
        for (AbsAnno anno : page.getAnnos()) {
            // The listener returns true for owner ids that may be erased. With no listener every
            // annotation on the page is removed.
            if (eraseUserIdListener == null || eraseUserIdListener.onAnnoEraseUserId(anno.getOwner())) {
                removeLocal(anno);
            }
        }
        invalidate();
    }

    /** 去掉指定 id 的标注 */
    public void undo(long undoAnnoId) {
        // Unlike the eraser, this removal is not recorded in the undo history or reported to the
        // data listener. Only the room is told, and only if the id was found.
        AbsAnno anno = page == null ? null : page.removeAnno(undoAnnoId);
        if (anno != null && annoAction != null) {
            annoAction.deleteAnno(anno, false);
        }
        invalidate();
    }

    public void setAnnoAction(AnnoAction action) {
        // The same room link is shared with undo and redo, so their replays also reach the room.
        annoAction = action;
        reAndUndo.setAnnoAction(action);
    }

    public void undoStep() {
        reAndUndo.undoStep();
    }

    public void redoStep() {
        reAndUndo.redoStep();
    }

    public int getUndoStackSize() {
        return reAndUndo.getUndoStackSize();
    }

    public int getRedoStackSize() {
        return reAndUndo.getRedoStackSize();
    }

    public void resetStatus() {
        reAndUndo.resetStatus();
    }
}
