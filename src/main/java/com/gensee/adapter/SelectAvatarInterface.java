/*
 * Callback for the key and drawable chosen in an expression grid.
 */
package com.gensee.adapter;

import android.graphics.drawable.Drawable;

/**
 * 表情面板选中表情
 */
public interface SelectAvatarInterface {
    void selectAvatar(String key, Drawable drawable);
}
