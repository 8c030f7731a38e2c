/*
 * Maps each pen type to a fixed integer annotation type code, which getValue returns.
 */
package com.gensee.doc;

/**
 * 画笔类型，value 为标注类型码
 */
public enum DrawMode {
    FREEPEN(16), LINE(7), ARROW_LINE(8), RECT(6), CIRCLE(5), POINTER(9);

    private final int value;

    DrawMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
