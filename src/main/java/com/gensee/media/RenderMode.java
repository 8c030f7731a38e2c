package com.gensee.media;

/**
 * 视频显示方式
 */
public enum RenderMode {
    /** 等比缩放，完整显示 */
    RM_ADPT_XY,
    /** 拉伸铺满 */
    RM_FILL_XY,
    /** 等比缩放铺满，超出部分裁掉 */
    RM_FILL_CENTER_CROP,
    /** 原始大小居中 */
    RM_CENTER
}
