/*
 * Callback that tells the UI whether undo and redo are available, and when the document or page
 * switches.
 */
package com.gensee.pdu;

public interface OnReAndUndoListener {
    /** 撤销是否可用 */
    void onPreStepEnable(boolean enable);

    /** 重做是否可用 */
    void onNextStepEnable(boolean enable);

    void onSwitchDocOrPage();
}
