/*
 * Annotation that only carries a removal request in removeId. It draws nothing, and its hit test
 * always fails, so the eraser never removes it.
 */
package com.gensee.pdu;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * 清除标注：removeId 为要清除的标注 id，0 表示清除该页全部标注。本身不显示。
 */
public class AnnoCleaner extends AbsAnno {
    private long removeId;

    public long getRemoveId() {
        return removeId;
    }

    public void setRemoveId(long removeId) {
        this.removeId = removeId;
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix) {
    }

    @Override
    public boolean contain(float x, float y) {
        return false;
    }
}
