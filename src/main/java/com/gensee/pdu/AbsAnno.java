/*
 * Common state for a document annotation. It holds its own id, the document and page it belongs
 * to, the owning user, and a numeric type. Subclasses draw themselves by mapping their page
 * coordinates through the matrix they are given, and do hit tests in page coordinates.
 */
package com.gensee.pdu;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * 文档标注基类，坐标为文档页坐标，draw 时用 matrix 映射到视图
 */
public abstract class AbsAnno {
    protected long id;
    protected int docId;
    protected int pageId;
    protected long owner;
    /**
     * Kind of annotation. It is set by whoever creates the object and is not derived from the
     * subclass.
     */
    protected int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getDocId() {
        return docId;
    }

    public void setDocId(int docId) {
        this.docId = docId;
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public long getOwner() {
        return owner;
    }

    public void setOwner(long owner) {
        this.owner = owner;
    }

    public abstract void draw(Canvas canvas, Matrix matrix);

    /**
     * Hit test for the eraser. Coordinates are in page space, not view space.
     */
    public abstract boolean contain(float x, float y);

    @Override
    public String toString() {
        return " type=" + type;
    }
}
