/*
 * Single-method callback that receives a Context whenever network connectivity changes.
 */
package com.gensee.net;

import android.content.Context;

/**
 * 网络连接状态变化
 */
public interface OnNetChangeListener {
    void onNetChange(Context context);
}
