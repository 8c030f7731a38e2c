/*
 * Callback that receives the integer error code when a history request fails.
 */
package com.gensee.offline;

/**
 * 历史记录请求失败的回调
 */
public interface OnHistoryErrCodeListener {
    void onErrCode(int errCode);
}
