/*
 * Wraps a context without overriding anything, so every call goes to the base context.
 */
package com.gensee.db;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * 打开聊天、问答库用的上下文，库文件在应用的 databases 目录
 */
public class DatabaseContext extends ContextWrapper {

    public DatabaseContext(Context base) {
        super(base);
    }
}
