/*
 * Three fixed pen widths, each read as an int through getValue; each size doubles the one before,
 * from 2 to 8.
 */
package com.gensee.doc;

/**
 * 画笔粗细（文档页坐标下的像素）
 */
public enum LINE_SIZE {
    SMALL(2), MIDDLE(4), LARGE(8);

    private final int value;

    LINE_SIZE(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
