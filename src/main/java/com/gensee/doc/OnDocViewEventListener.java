package com.gensee.doc;

import com.gensee.pdu.IGSDocView;

/**
 * Touch and drag callbacks raised by a document view.
 */
public interface OnDocViewEventListener {
    boolean onSingleClicked(IGSDocView docView);

    boolean onDoubleClicked(IGSDocView docView);

    /**
     * 横向拖动到边界
     *
     * @param direction IGSDocView.DRAG_END_LEFT 或 DRAG_END_RIGHT
     * @param distance  超出边界的距离
     */
    boolean onEndHDirection(IGSDocView docView, int direction, int distance);
}
