/*
 * Callback that gets one user id during a clear-all and answers with a boolean for that user.
 */
package com.gensee.doc;

/**
 * 清除全部标注时，询问某个用户的标注能否被清除
 */
public interface OnAnnoEraseUserIdListener {
    boolean onAnnoEraseUserId(long userId);
}
