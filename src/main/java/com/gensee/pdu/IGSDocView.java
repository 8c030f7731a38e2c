/*
 * Defines the contract a document view exposes: integer codes for touch types, display fit modes
 * and drag-boundary results, plus methods for annotation drawing, listeners, display fitting, and
 * undo/redo. GSDocView implements it by forwarding each call to its DocViewImpl.
 */
package com.gensee.pdu;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.MotionEvent;

import com.gensee.doc.AnnoInputMode;
import com.gensee.doc.CtrlMode;
import com.gensee.doc.DrawMode;
import com.gensee.doc.LINE_SIZE;
import com.gensee.doc.OnAnnoDataListener;
import com.gensee.doc.OnAnnoEraseUserIdListener;
import com.gensee.doc.OnDocViewEventListener;

public interface IGSDocView {
	public static final int TOUCH＿MOVE_TYPE = 1;
	public static final int TOUCH_UP_TYPE = 2;
	
	
	/**
	 * Codes 0 through 6 are distinct, one per display fit mode; getShowMode returns an int for the
	 * current mode.
	 */
	public static final int SHOW_ADPT_VIEW = 0;// 以窗口大小适配显示
	public static final int SHOW_FILL_VIEW = 1;// 使窗口宽度或耿高度铺满
	public static final int SHOW_SOURCE = 2;// 以素材原始比例显示
	public static final int SHOW_ADPT_WIDTH = 3;// 宽度适配
	public static final int SHOW_ADPT_HEIGHT = 4;// 高度适配
	public static final int SHOW_ADPT_WIDTH_ALIGN_TOP = 5;// 宽度适配，且对齐上方
	public static final int SHOW_ADPT_HEIGHT_ALIGN_LEFT = 6;// 高度适配，且文档对齐左边


	/**
	 * Codes for reaching the left or right boundary while dragging; they share values 1 and 2 with
	 * the touch-type codes, so they must be read only in their own context.
	 */
	public static final int DRAG_END_LEFT = 1;// 拖动到左边界
	public static final int DRAG_END_RIGHT = 2;// 拖动到右边界
	
	public void clear();
	public void reset();
	public void eraseAll();
	public void showSourceScall();
	
	public void setCtrlMode(CtrlMode ctrlMode);

	public void setOnAnnoEraseUserIdListener(
			OnAnnoEraseUserIdListener annoEraseUserIdListener);

	public void setOnAnnoDataListener(OnAnnoDataListener dataListener);

	public void setPaintColor(int paintColor);

	/**
	 * 设置画笔粗细
	 */
	public void setStrokeWidth(LINE_SIZE strokeWidth);

		
	public void setAnnoAction(AnnoAction action);

	public void setThirdPartyMotionEvent(MotionEvent touchEvent);
	
	public void onUpdate();

	public void setOnDocViewClickedListener(
			OnDocViewEventListener docViewEventListener);

	public void forbidZoomGestrue(boolean forbidZoomGestrue);

	public void setTouchforbidden(boolean touchforbidden);

	public void setAnnoMakeType(DrawMode annoMakeType);
	
	public void setDefImg(Bitmap img, boolean ifresetCurPdfPage);

	public void undo(long undoAnnoId);
	
	/**
	 * Stack sizes let callers enable or disable undo and redo controls; a size of 0 means there is
	 * nothing to step through.
	 */
	public int getUndoStackSize();
	public int getRedoStackSize();
	/**
	 * In GSDocView this also overrides View.getHandler, so both contracts return the impl's
	 * Handler.
	 */
	public Handler getHandler();
	
	/**
	 * 文档适配显示
	 */
	public void showAdaptViewWidthAlignTop();
	public void showAdaptViewHeightAlignLeft();
	public void showAdaptViewWidth();
	public void showAdaptViewHeight();
	public void showFillView();
	public void showAdaptView();
	
	public int getShowMode();
	

	public void setOnDocLabelListener(
			DocViewImpl.OnDocLabelListener onDocLabelListener);
	
	public boolean isDragScale();
	
	public void redoStep();
	public void undoStep();

	public void setOnReAndUndoListener(
			OnReAndUndoListener onReAndUndoListener);

	public void resetStatus() ;
	/**
	 * The flag marks whether the animation shown when switching the shared content has ended.
	 */
	public void setEndAnimation(boolean ifEnd);

	public void setAnnoInputMode(AnnoInputMode annoInputMode);
}
