package com.gensee.doc;

/**
 * 标注输入来源：TOUCH 屏幕触摸，HAND 第三方手写设备，ALL 两者都可以
 */
public enum AnnoInputMode {
    ALL, HAND, TOUCH
}
