package com.gensee.doc;

/**
 * 文档操作模式：BROWSE 手势缩放拖动，ANNO 触摸按当前画笔画标注
 */
public enum CtrlMode {
    BROWSE, ANNO
}
