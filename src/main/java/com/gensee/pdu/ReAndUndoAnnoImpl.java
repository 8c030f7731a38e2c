/*
 * Keeps undo and redo history for annotations on the current document page. The view reports each
 * new or deleted annotation through onAnnoData, which pushes it onto the undo stack and empties
 * the redo stack. undoStep and redoStep move entries between the two stacks and apply either the
 * inverse change or the original change through the AnnoAction, which must be set before either
 * step runs. The listener is told when either direction turns on or off, and switching document or
 * page drops both histories.
 */
package com.gensee.pdu;

import com.gensee.doc.OnAnnoDataListener;
import com.gensee.doc.OnAnnoDataStatus;
import com.gensee.taskret.OnTaskRet;

import java.util.Arrays;
import java.util.Stack;

class ReAndUndoAnnoImpl implements OnAnnoDataListener {
    /**
     * Both stacks are created lazily: the undo stack on the first reported annotation and the redo
     * stack on the first undo. The getters and the steps therefore check for null.
     */
    protected Stack<AnnoData> annoDataPreStack;
    protected Stack<AnnoData> annoDataNextStack;

    private boolean bNextStep = false;
    private boolean bPreStep = false;
    private int nCurDocId = -1;
    private int nCurPageId = -1;
    private DocViewImpl docViewImpl;
    private AnnoAction mAnnoAction;
    private OnReAndUndoListener onReAndUndoListener;
    /**
     * Caps the undo history; onAnnoData drops the oldest entry once this many are held.
     */
    private int MAX_STACK_SIZE = 20;

    public void setOnReAndUndoListener(OnReAndUndoListener onReAndUndoListener) {
        this.onReAndUndoListener = onReAndUndoListener;
    }

    public ReAndUndoAnnoImpl(DocViewImpl docViewImpl) {
        this.docViewImpl = docViewImpl;
        // Registers this object so that the view's annotation reports reach onAnnoData.
        docViewImpl.setOnAnnoDataListener(this);
    }

    public void setAnnoAction(AnnoAction mAnnoAction) {
        this.mAnnoAction = mAnnoAction;
    }

    @Override
    public void onAnnoData(AbsAnno absAnno, OnAnnoDataStatus onAnnoDataStatus) {
        if (null == annoDataPreStack) {
            annoDataPreStack = new Stack<>();
        }
        // A new change makes anything undone before it obsolete, so the redo history is dropped
        // and redo is reported as disabled.
        if (annoDataNextStack != null) {
            annoDataNextStack.clear();
        }
        processNextStepStatus(false);
        bNextStep = false;
        // Undo is reported as enabled only when the stack goes from empty to one entry. At the
        // cap, remove(0) takes the bottom entry, which is the oldest, so with 20 held a new report
        // still leaves 20.
        if (annoDataPreStack.size() <= 0) {
            processPreStepStatus(true);
        } else if (annoDataPreStack.size() >= MAX_STACK_SIZE) {
            annoDataPreStack.remove(0);
        }
        AnnoData annoData = new AnnoData(absAnno, onAnnoDataStatus);
        annoDataPreStack.push(annoData); // 入栈
    }

    private void processNextStepStatus(boolean isEnable) {
        if (null != onReAndUndoListener) {
            onReAndUndoListener.onNextStepEnable(isEnable);
        }
    }

    private void processPreStepStatus(boolean isEnable) {
        if (null != onReAndUndoListener) {
            onReAndUndoListener.onPreStepEnable(isEnable);
        }
    }

    protected void resetStatus() {
        if (null != annoDataPreStack) {
            annoDataPreStack.clear();
        }
        if (null != annoDataNextStack) {
            annoDataNextStack.clear();
        }
        bNextStep = false;
        bPreStep = false;
    }

    private class AnnoData {
        private AbsAnno absAnno;
        private OnAnnoDataStatus annoDataStatus;

        public AnnoData(AbsAnno absAnno, OnAnnoDataStatus annoDataStatus) {
            this.absAnno = absAnno;
            this.annoDataStatus = annoDataStatus;
        }
    }

    /**
     * A free-pen stroke is replayed one point at a time: the first point with step type 1, each
     * inner point with type 2 and the last point with type 3. Four points send 1, 2, 2, 3, and a
     * single point is sent twice, as type 1 and then as type 3. Other annotations are sent whole
     * and added to the page at once.
     */
    private void restoreData(AnnoData annoData) {
        final AbsAnno absAnno = annoData.absAnno;
        if (absAnno instanceof AnnoFreepenEx) {
            AnnoFreepenEx originAnnoFreepenEx = (AnnoFreepenEx) absAnno;
            AnnoFPoint[] annoFPoints = originAnnoFreepenEx.getPoints();
            if (null != annoFPoints && annoFPoints.length > 0) {
                AnnoFreepenEx sendAnnoFreePenEx = sendFreepenEx(new AnnoFPoint[]{annoFPoints[0]}, 1, originAnnoFreepenEx);
                final AnnoFreepenEx sendAnnoFreePenExReal = sendAnnoFreePenEx;
                mAnnoAction.sendAnno(sendAnnoFreePenEx, new OnTaskRet() {

                    @Override
                    public void onTaskRet(boolean arg0, int arg1, String arg2) {
                        // When the first segment's task returns, the original annotation takes
                        // that segment's id and is then added to the page. This is the id that a
                        // later undo passes to onDocRemoveAnno.
                        absAnno.setId(((AnnoFreepenEx) sendAnnoFreePenExReal).getId());
                        mAnnoAction.onDocReceiveAnno(absAnno.getDocId(), absAnno.getPageId(), absAnno);
                    }
                });
                if (annoFPoints.length >= 3) {
                    for (int i = 1; i < annoFPoints.length - 1; ++i) {
                        sendAnnoFreePenEx = sendFreepenEx(new AnnoFPoint[]{annoFPoints[i]}, 2, originAnnoFreepenEx);
                        mAnnoAction.sendAnno(sendAnnoFreePenEx, null);
                    }
                }
                sendAnnoFreePenEx = sendFreepenEx(new AnnoFPoint[]{annoFPoints[annoFPoints.length - 1]}, 3, originAnnoFreepenEx);
                mAnnoAction.sendAnno(sendAnnoFreePenEx, null);
            }
        } else {
            mAnnoAction.sendAnno(absAnno, null);
            mAnnoAction.onDocReceiveAnno(annoData.absAnno.getDocId(), annoData.absAnno.getPageId(), annoData.absAnno);
        }
    }

    /**
     * Builds one stroke segment that copies the document, page, color, highlight and line size of
     * the original; only the points and the step type differ.
     */
    private AnnoFreepenEx sendFreepenEx(AnnoFPoint[] pints, int stepType, AnnoFreepenEx originAnnoFreepenEx) {
        AnnoFreepenEx sendAnnoFreepenEx = new AnnoFreepenEx();
        sendAnnoFreepenEx.setDocId(originAnnoFreepenEx.getDocId());
        sendAnnoFreepenEx.setPageId(originAnnoFreepenEx.getPageId());
        sendAnnoFreepenEx.setPoints(Arrays.asList(pints));
        sendAnnoFreepenEx.setColor(originAnnoFreepenEx.getColor());
        sendAnnoFreepenEx.setHighLight(originAnnoFreepenEx.isHighLight());
        sendAnnoFreepenEx.setLinesize((byte) originAnnoFreepenEx.getLinesize());
        sendAnnoFreepenEx.setStepType(stepType);
        return sendAnnoFreepenEx;
    }

    /**
     * Reapplies the entry undone most recently: a DEL entry is deleted again, and any other entry
     * is sent again. The undo stack needs no null check here, because entries reach the redo stack
     * only through undoStep, which needs the undo stack to exist.
     */
    public void redoStep() {
        if (null == this.annoDataNextStack) {
            return;
        }
        if (annoDataNextStack.size() > 0) {
            bNextStep = true;
            AnnoData annoData = annoDataNextStack.pop();
            if (annoData.annoDataStatus == OnAnnoDataStatus.DEL) {
                mAnnoAction.onDocRemoveAnno(annoData.absAnno.getDocId(), annoData.absAnno.getPageId(), annoData.absAnno.getId());
                mAnnoAction.deleteAnno(annoData.absAnno, false);
            } else {
                restoreData(annoData);
            }
            if (annoDataNextStack.size() <= 0) {
                processNextStepStatus(false);
            }
            if (annoDataPreStack.size() <= 0) {
                processPreStepStatus(true);
            }
            annoDataPreStack.push(annoData);
        }
    }

    /**
     * Reverts the newest entry by applying its inverse: a deleted annotation is restored, and any
     * other annotation is removed from the page and deleted. The entry then moves to the redo
     * stack, and redo is reported as enabled if that stack was empty.
     */
    public void undoStep() {
        if (null == this.annoDataPreStack) {
            return;
        }
        if (annoDataPreStack.size() >= 1) { //如果仅有一步, 则表示不可再撤销
            bPreStep = true;
            // Popping the last entry leaves nothing to undo, so undo is turned off before the pop.
            if (annoDataPreStack.size() <= 1) {
                processPreStepStatus(false);
            }
            AnnoData annoData = annoDataPreStack.pop();
            if (annoData.annoDataStatus == OnAnnoDataStatus.DEL) {
                restoreData(annoData);
            } else {
                mAnnoAction.onDocRemoveAnno(annoData.absAnno.getDocId(), annoData.absAnno.getPageId(), annoData.absAnno.getId());
                mAnnoAction.deleteAnno(annoData.absAnno, false);
            }
            if (null == annoDataNextStack) {
                annoDataNextStack = new Stack<>();
            }
            if (annoDataNextStack.size() <= 0) {
                processNextStepStatus(true);
            }
            annoDataNextStack.push(annoData);
        } else {
            processPreStepStatus(false);
        }
    }

    /**
     * The history belongs to one page, so a call with the same document and page ids keeps it. The
     * ids start at -1, so the first real page reported resets the history and notifies the
     * listener.
     */
    public void onSwitchDocOrPage(int nDocId, int nPageId) {
        if (nDocId != this.nCurDocId || nPageId != this.nCurPageId) {
            nCurDocId = nDocId;
            nCurPageId = nPageId;
            resetStatus();
            if (null != onReAndUndoListener) {
                onReAndUndoListener.onSwitchDocOrPage();
            }
        }
    }

    /**
     * 获取撤销的进栈数量
     */
    public int getUndoStackSize() {
        // Zero until the first annotation has been reported.
        return null == annoDataPreStack ? 0 : annoDataPreStack.size();
    }

    /**
     * 获取重做的出栈数量
     */
    public int getRedoStackSize() {
        // Zero until the first undo.
        return null == annoDataNextStack ? 0 : annoDataNextStack.size();
    }
}
