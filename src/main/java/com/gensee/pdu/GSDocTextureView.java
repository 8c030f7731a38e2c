/*
 * Shows a document page with its annotations on a TextureView, and hands almost all document,
 * annotation, undo/redo and display-mode work to a DocViewImpl it builds around itself. Surface
 * callbacks track whether the texture is alive, pass size changes to DocViewImpl and trigger a
 * repaint. Repaints lock the texture canvas, let DocViewImpl draw on it, then post it. Touch
 * events go to DocViewImpl first, and its result code decides whether the event is consumed.
 */
package com.gensee.pdu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;

import com.gensee.doc.AnnoInputMode;
import com.gensee.doc.CtrlMode;
import com.gensee.doc.DrawMode;
import com.gensee.doc.LINE_SIZE;
import com.gensee.doc.OnAnnoDataListener;
import com.gensee.doc.OnAnnoEraseUserIdListener;
import com.gensee.doc.OnDocViewEventListener;
import com.gensee.utils.GenseeLog;

public class GSDocTextureView extends TextureView implements
        TextureView.SurfaceTextureListener, IGSDocView, DocViewImpl.onDocViewImplListener {

    protected static final String TAG = "GSDocTextureView";
    /**
     * Created in init from the constructor, so every delegating method can use it without a null
     * check.
     */
    protected DocViewImpl docViewImpl;

    public GSDocTextureView(Context context) {
        this(context, null);
    }

    public GSDocTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GSDocTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The view registers itself as the surface listener; without that, no size change or repaint
     * would ever reach DocViewImpl. DocViewImpl also gets this view so it can call back into it.
     */
    private void init(Context context) {
        this.setSurfaceTextureListener(this);
        docViewImpl = new DocViewImpl(context, this);
        docViewImpl.setOnDocViewImplListener(this);
    }

    /**
     * The destroyed flag is cleared first; otherwise the drawAnnos reached through sizeChanged
     * would skip locking the canvas.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
            int height) {
        isDestroyed = false;
        sizeChanged(width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
            int height) {
        sizeChanged(width, height);
    }

    /**
     * Returning false means the SurfaceTexture is not released by the view here, under
     * TextureView's contract.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture arg0) {
        isDestroyed = true;
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture arg0) {
    }

    @Override
    public void setOnAnnoEraseUserIdListener(
            OnAnnoEraseUserIdListener listener) {
        docViewImpl.setOnAnnoEraseUserIdListener(listener);
    }

    @Override
    public void setOnAnnoDataListener(OnAnnoDataListener listener) {
        docViewImpl.setOnAnnoDataListener(listener);
    }

    /**
     * DocViewImpl gets the new size before the repaint, so the drawing uses the new layout.
     */
    private void sizeChanged(int width, int height) {
        docViewImpl.sizeChanged(width, height);
        drawAnnos();
    }

    /**
     * synchronized so that size callbacks and invalidateDraw calls cannot lock the canvas at the
     * same time. lockCanvas can return null when no surface is ready, and then nothing is drawn.
     * save and restore keep canvas state set by DocViewImpl from carrying over. The flag is
     * checked again before posting, and posting errors are only logged.
     */
    protected synchronized void drawAnnos() {
        Canvas canvas = null;
        if (!isDestroyed)
            canvas = lockCanvas();
        if (canvas != null) {
            canvas.save();
            docViewImpl.drawAnnos(canvas);
            canvas.restore();
            if (!isDestroyed) {
                try {
                    unlockCanvasAndPost(canvas);
                } catch (Exception e) {
                    GenseeLog.w(TAG, e.getMessage());
                }
            }
        }
    }


    /**
     * Both DocViewImpl and the View itself get the colour.
     */
    @Override
    public void setBackgroundColor(int bg) {
        docViewImpl.setBackgroundColor(bg);
        super.setBackgroundColor(bg);
    }

    @Override
    public void setOnDocViewClickedListener(OnDocViewEventListener oDocViewEventListener) {
        docViewImpl.setOnDocViewClickedListener(oDocViewEventListener);
    }


    /**
     * Left empty; this view does nothing with page bounds.
     */
    @Override
    public void onDocBound(RectF rectF, int pageIndex, int pageStep) {
    }


    @Override
    public boolean isDrawAnnos() {
        return true;
    }

    @Override
    public void forbidZoomGestrue(boolean flag) {
        docViewImpl.forbidZoomGestrue(flag);
    }

    @Override
    public void setTouchforbidden(boolean forbidden) {
        docViewImpl.setTouchforbidden(forbidden);
    }

    /**
     * Events from outside go through the same path as the view's own touches.
     */
    @Override
    public void setThirdPartyMotionEvent(MotionEvent motionEvent) {
        onTouchEvent(motionEvent);
    }

    /**
     * DocViewImpl returns -1 to fall back to default View handling, 0 to leave the event
     * unconsumed, and any other value to consume it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int typeEvent = docViewImpl.onTouchEvent(event, true);
        if (-1 == typeEvent) {
            return super.onTouchEvent(event);
        } else if (0 == typeEvent) {
            return false;
        } else {
            return true;
        }
    }

    public void setBlurMaskFilter() {
        docViewImpl.setBlurMaskFilter();
    }

    public void setEmbossmMaskFilter() {
        docViewImpl.setEmbossmMaskFilter();
    }

    @Override
    public void setPaintColor(int colorAnno) {
        docViewImpl.setPaintColor(colorAnno);
    }

    public void setErase() {
        docViewImpl.setErase();
    }

    @Override
    public void eraseAll() {
        docViewImpl.eraseAll();
    }

    @Override
    public void undo(long undoSrc) {
        docViewImpl.undo(undoSrc);
    }

    public void setIndicate() {
        docViewImpl.setIndicate();
    }

    @Override
    public void setStrokeWidth(LINE_SIZE lineSize) {
        docViewImpl.setStrokeWidth(lineSize);
    }

    @Override
    public void setAnnoMakeType(DrawMode drawMode) {
        docViewImpl.setAnnoMakeType(drawMode);
    }

    public void setHLType(int num) {
        docViewImpl.setHLType(num);
    }

    @Override
    public void setCtrlMode(CtrlMode arg0) {
        docViewImpl.setCtrlMode(arg0);
    }

    @Override
    public void setAnnoAction(AnnoAction arg0) {
        docViewImpl.setAnnoAction(arg0);
    }

    public void setDocPage(PduPage page) {
        docViewImpl.setDocPage(page);
    }

    public PduPage getDocPage() {
        return docViewImpl.getDocPage();
    }

    /**
     * The listener is dropped and never passed to DocViewImpl.
     */
    @Override
    public void setOnDocLabelListener(
            DocViewImpl.OnDocLabelListener onDocLabelListener) {
    }

    @Override
    public void showAdaptViewWidthAlignTop() {
        docViewImpl.showAdaptViewWidthAlignTop();
    }

    @Override
    public void showAdaptViewHeightAlignLeft() {
        docViewImpl.showAdaptViewHeightAlignLeft();
    }

    @Override
    public void showAdaptViewWidth() {
        docViewImpl.showAdaptViewWidth();
    }

    @Override
    public void showAdaptViewHeight() {
        docViewImpl.showAdaptViewHeight();
    }

    @Override
    public void showFillView() {
        docViewImpl.showFillView();
    }


    @Override
    public void showAdaptView() {
        docViewImpl.showAdaptView();
    }

    @Override
    public void showSourceScall() {
        docViewImpl.showSourceScall();
    }

    @Override
    public int getShowMode() {
        return docViewImpl.getShowMode();
    }

    @Override
    public void clear() {
        docViewImpl.clear();
    }

    @Override
    public void reset() {
        docViewImpl.reset();
    }

    public void onAnnoAdd(AbsAnno annoAdd) {
        docViewImpl.onAnnoAdd(annoAdd);
    }

    public void onAnnoDel(AbsAnno annoDel) {
        docViewImpl.onAnnoDel(annoDel);
    }

    @Override
    public void onUpdate() {
        docViewImpl.onUpdate();
    }

    /**
     * The page draws its own bitmap onto the canvas at the requested width, using this view's
     * context.
     */
    @Override
    public void drawDocPage(PduPage pageable, Canvas canvas, int wantWidth) {
        pageable.drawBitmap(canvas, getContext(),
                wantWidth);
    }

    @Override
    public void setDefImg(Bitmap defImg, boolean isCenter) {
        docViewImpl.setDefImg(defImg, isCenter);
    }

    @Override
    public boolean isDragScale() {
        return docViewImpl.isDragScale();
    }

    /**
     * Returns DocViewImpl's handler in place of the View's, so posted work runs on whatever thread
     * that handler is bound to.
     */
    @Override
    public Handler getHandler() {
        return docViewImpl.getHandler();
    }

    @Override
    public void invalidateDraw() {
        drawAnnos();
    }

    /**
     * Despite the name, this draws right away on the calling thread, the same as invalidateDraw.
     */
    @Override
    public void postinvalidateDraw() {
        drawAnnos();
    }

    @Override
    public void redoStep() {
        docViewImpl.redoStep();
    }

    @Override
    public void undoStep() {
        docViewImpl.undoStep();
    }

    @Override
    public int getRedoStackSize() {
        return docViewImpl.getRedoStackSize();
    }

    @Override
    public int getUndoStackSize() {
        return docViewImpl.getUndoStackSize();
    }


    @Override
    public void setOnReAndUndoListener(OnReAndUndoListener listener) {
        docViewImpl.setOnReAndUndoListener(listener);
    }

    @Override
    public void resetStatus() {
        docViewImpl.resetStatus();
    }

    @Override
    public void setEndAnimation(boolean isEnd) {
        docViewImpl.setEndAnimation(isEnd);
    }

    @Override
    public void setAnnoInputMode(AnnoInputMode inputMode) {
        docViewImpl.setAnnoInputMode(inputMode);
    }

    /**
     * Starts false; the surface callbacks set and clear it, and drawAnnos reads it to avoid
     * locking or posting on a dead texture.
     */
    private boolean isDestroyed = false;
}
