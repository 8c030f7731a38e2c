/*
 * A custom Android View that displays a document page with drawn annotations and hands nearly all
 * state and logic to a DocViewImpl built in its constructor. Size changes, drawing, touch events
 * and every setter are forwarded to that impl. The impl calls back into this view to render the
 * page bitmap, to request redraws from any thread, and to ask whether annotations are drawn.
 * Layout, annotation and undo/redo state all live in the impl, so this class holds no state of its
 * own beyond that reference.
 */
package com.gensee.pdu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gensee.doc.AnnoInputMode;
import com.gensee.doc.CtrlMode;
import com.gensee.doc.DrawMode;
import com.gensee.doc.LINE_SIZE;
import com.gensee.doc.OnAnnoDataListener;
import com.gensee.doc.OnAnnoEraseUserIdListener;
import com.gensee.doc.OnDocViewEventListener;

/**
 * 文档显示view
 * 
 */
public class GSDocView extends View implements DocViewImpl.onDocViewImplListener,
		IGSDocView {
	/**
	 * Created in the three-argument constructor, which the other constructors reach by chaining,
	 * so it is non-null once any constructor returns.
	 */
	protected DocViewImpl docViewImpl;

	/**
	 * Chains to the two-argument constructor with null attributes, which then passes defStyle 0 to
	 * the three-argument constructor.
	 */
	public GSDocView(Context context) {
		this(context, null);
	}

	public GSDocView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The impl gets this view as its host and is then registered with this view as its
		// callback listener, so it can draw and invalidate through it.
		docViewImpl = new DocViewImpl(context, this);
		docViewImpl.setOnDocViewImplListener(this);
	}

	public GSDocView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	public void setOnAnnoEraseUserIdListener(
			OnAnnoEraseUserIdListener annoEraseUserIdListener) {
		docViewImpl.setOnAnnoEraseUserIdListener(annoEraseUserIdListener);
	}

	
	@Override
	public void setOnAnnoDataListener(OnAnnoDataListener listener) {
		docViewImpl.setOnAnnoDataListener(listener);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// super runs first, then the impl receives the new width and height so its page layout can
		// follow the view size.
		docViewImpl.sizeChanged(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw is not called; the impl paints the page and annotations onto the canvas,
		// while the framework has already drawn the view background before onDraw.
		docViewImpl.drawAnnos(canvas);
	}

	@Override
	public void setBackgroundColor(int color) {
		// The color goes to the impl as well as to the View background, so both the page rendering
		// and the view itself use it.
		docViewImpl.setBackgroundColor(color);
		super.setBackgroundColor(color);
	}

	
	@Override
	public void setOnDocViewClickedListener(
			OnDocViewEventListener docViewClickedListener) {
		docViewImpl.setOnDocViewClickedListener(docViewClickedListener);
	}

	@Override
	public void forbidZoomGestrue(boolean forbidZoomGestrue) {
		docViewImpl.forbidZoomGestrue(forbidZoomGestrue);
	}

	@Override
	public void setTouchforbidden(boolean touchforbidden) {
		docViewImpl.setTouchforbidden(touchforbidden);
	}

	/**
	 * 设置第三方的 touchEvnet点的坐标是按照这个view左上角为0，0
	 * 
	 * @param touchEvent
	 */
	@Override
	public void setThirdPartyMotionEvent(MotionEvent touchEvent) {
		// External events are forwarded only in ALL or HAND input mode; in any other mode they are
		// dropped without notice.
		if (docViewImpl.getAnnoInputMode() == AnnoInputMode.ALL
				|| docViewImpl.getAnnoInputMode() == AnnoInputMode.HAND) {
			docViewImpl.setThirdPartyMotionEvent(touchEvent);
		}
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The impl's result picks the outcome: -1 falls back to default View handling, 0 returns
		// false (not consumed), and any other value, for example 1, marks the event consumed.
		int ret = docViewImpl.setTouchScreenEvent(event);
		if (ret == -1) {
			return super.onTouchEvent(event);
		} else if (ret == 0) {
			return false;
		}
		return true;
	}

	public void setBlurMaskFilter() {
		docViewImpl.setBlurMaskFilter();
	}

	public void setEmbossmMaskFilter() {
		docViewImpl.setEmbossmMaskFilter();
	}

	@Override
	public void setPaintColor(int paintColor) {
		docViewImpl.setPaintColor(paintColor);
	}

	public void setErase() {
		docViewImpl.setErase();
	}

	@Override
	public void eraseAll() {
		docViewImpl.eraseAll();
	}

	public void undo(long undoAnnoId) {
		docViewImpl.undo(undoAnnoId);
	}

	public void setIndicate() {
		docViewImpl.setIndicate();
	}

	/**
	 * 设置画笔粗细
	 * 
	 * @param strokeWidth
	 */
	@Override
	public void setStrokeWidth(LINE_SIZE strokeWidth) {
		docViewImpl.setStrokeWidth(strokeWidth);
	}

	@Override
	public void setAnnoMakeType(DrawMode annoMakeType) {
		docViewImpl.setAnnoMakeType(annoMakeType);
	}

	/**
	 * 为橡皮头设置形状
	 * 
	 * @param hLType
	 */
	public void setHLType(int hLType) {
		docViewImpl.setHLType(hLType);
	}

	/**
	 * 双端控制模式设置 参照{@link #setOnReAndUndoListener(OnReAndUndoListener)}
	 * 
	 * @param ctrlMode
	 */
	@Override
	public void setCtrlMode(CtrlMode ctrlMode) {
		docViewImpl.setCtrlMode(ctrlMode);
	}

	/**
	 * 撤销标注 重做 否定标注重做功能
	 * 
	 * @param action
	 */
	@Override
	public void setAnnoAction(AnnoAction action) {
		docViewImpl.setAnnoAction(action);
	}

	/**
	 * 设置要显示的文档
	 * 
	 * @param docPage
	 */
	public void setDocPage(PduPage docPage) {
		docViewImpl.setDocPage(docPage);
	}

	/**
	 * 取得设置的文档
	 * 
	 * @return docPage
	 */
	public PduPage getDocPage() {
		return docViewImpl.getDocPage();
	}

	/**
	 * 设置文真显示状态为， 宽度适配 且 对齐上方
	 */
	@Override
	public void showAdaptViewWidthAlignTop() {
		docViewImpl.showAdaptViewWidthAlignTop();
	}

	/**
	 * 设置文真显示状态为， 高度适配 且 文档对齐左边
	 */
	@Override
	public void showAdaptViewHeightAlignLeft() {
		docViewImpl.showAdaptViewHeightAlignLeft();
	}

	/**
	 * 设置文真显示状态为，居中显示，宽度适配
	 */
	@Override
	public void showAdaptViewWidth() {
		docViewImpl.showAdaptViewWidth();
	}

	/**
	 * 设置文真显示状态为，居中显示，高度适配
	 */
	@Override
	public void showAdaptViewHeight() {
		docViewImpl.showAdaptViewHeight();
	}

	/**
	 * 设置文真显示状态为，居中显示，且填充屏幕
	 */
	@Override
	public void showFillView() {
		docViewImpl.showFillView();
	}

	/**
	 * 设置文真显示状态为，居中显示，适配
	 */
	@Override
	public void showAdaptView() {
		docViewImpl.showAdaptView();
	}

	/**
	 * 设置文真显示状态为，原始比例显示
	 */
	@Override
	public void showSourceScall() {
		docViewImpl.showSourceScall();
	}

	/**
	 * 取得当前设置显示的模式
	 */
	public int getShowMode() {
		return docViewImpl.getShowMode();
	}

	/**
	 * 拖动放大的时候，可以拖动文档
	 */
	public boolean isDragScale() {
		return docViewImpl.isDragScale();
	}

	/**
	 * 清除所有
	 */
	@Override
	public void clear() {
		docViewImpl.clear();
	}

	/**
	 * 界面退出的时候必须要调用此方法
	 */
	@Override
	public void reset() {
		docViewImpl.reset();
	}

	/**
	 * Forwards an added annotation to the impl.
	 */
	public void onAnnoAdd(AbsAnno anno) {
		docViewImpl.onAnnoAdd(anno);
	}

	public void onAnnoDel(AbsAnno anno) {
		docViewImpl.onAnnoDel(anno);
	}

	@Override
	public void onUpdate() {
		docViewImpl.onUpdate();
	}

	/**
	 * Empty here, so the reported document bounds and draw size are ignored unless a subclass
	 * overrides this method.
	 */
	@Override
	public void onDocBound(RectF docRect, int drawWidth, int drawHeight) {
	}

	@Override
	public void drawDocPage(PduPage docPage, Canvas canvas, int backgroupColor) {
		// The page draws itself onto the impl-supplied canvas, using this view's context and the
		// given background color.
		docPage.drawBitmap(canvas, this.getContext(), backgroupColor);
	}

	public void setDefImg(Bitmap defImg, boolean ifresetCurPdfPage) {
		docViewImpl.setDefImg(defImg, ifresetCurPdfPage);
	}

	@Override
	public Handler getHandler() {
		// Overrides View.getHandler, so callers get the impl's Handler rather than the one tied to
		// the view's attachment.
		return docViewImpl.getHandler();
	}

	@Override
	public void invalidateDraw() {
		// invalidate must run on the UI thread, so other threads use postInvalidate; a thread
		// without a Looper gets null from myLooper and also takes the post path.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			postInvalidate();
		} else {
			invalidate();
		}
	}

	@Override
	public void postinvalidateDraw() {
		// Identical to invalidateDraw, so it is safe to call from any thread.
		invalidateDraw();
	}

	@Override
	public boolean isDrawAnnos() {
		// Always returns true, so this view never asks the impl to skip annotation drawing.
		return true;
	}

	@Override
	public void setOnDocLabelListener(DocViewImpl.OnDocLabelListener onDocLabelListener) {
		docViewImpl.setOnDocLabelListener(onDocLabelListener);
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
	public void setOnReAndUndoListener(OnReAndUndoListener onReAndUndoListener) {
		docViewImpl.setOnReAndUndoListener(onReAndUndoListener);
	}
	
	/**
	 * 清除撤销重做的栈
	 */
	@Override
	public void resetStatus() {
		docViewImpl.resetStatus();
	}

	/**
	 * 在共享切换的时候 动画
	 * @param ifEnd
	 */
	@Override
	public void setEndAnimation(boolean ifEnd){
		docViewImpl.setEndAnimation(ifEnd);
	}

	/**
	 * 设置标注输入模式
	 *
	 * @param annoInputMode
	 */
	@Override
	public void setAnnoInputMode(AnnoInputMode annoInputMode) {
		docViewImpl.setAnnoInputMode(annoInputMode);
	}


}
