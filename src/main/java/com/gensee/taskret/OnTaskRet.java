/*
 * Callback for an asynchronous result, carrying a success flag, an id or code, and a description.
 */
package com.gensee.taskret;

/**
 * 异步任务结果回调
 */
public interface OnTaskRet {
    void onTaskRet(boolean ret, int id, String desc);
}
