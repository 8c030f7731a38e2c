/*
 * Process-wide preference store built on RTSharedPref and created once by initPref with the
 * application context. Booleans are stored as the strings true or false, and Serializable objects
 * as Base64 text of their Java serialization, so every value goes through the string getters and
 * setters.
 */
package com.gensee.utils;

import android.content.Context;

import com.gensee.common.RTSharedPref;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 应用的偏好存储：RTSharedPref之上加布尔值与对象（序列化后Base64保存）
 */
public class PreferUtil extends RTSharedPref {
    private static final String TAG = "PreferUtil";
    private static final String KEY_SUBJECT = "KEY_SUBJECT";
    private static final String KEY_SHARE_ADDR = "KEY_SHARE_ADDR";
    private static PreferUtil ins;

    private PreferUtil(Context context) {
        super(context);
    }

    public static synchronized PreferUtil initPref(Context context) {
        if (ins == null) {
            // The application context is kept instead of the caller's context, and later calls
            // ignore the context they pass.
            ins = new PreferUtil(context.getApplicationContext());
        }
        return ins;
    }

    public static PreferUtil getIns() {
        // Returns null until initPref has been called.
        return ins;
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defVal) {
        // Any stored text other than true, in any letter case, reads as false; absent keys read as
        // defVal.
        return Boolean.parseBoolean(getString(key, String.valueOf(defVal)));
    }

    public boolean putBoolean(String key, boolean value) {
        return putString(key, String.valueOf(value));
    }

    public boolean putObject(String key, Serializable obj) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            oos.close();
            // Closing first flushes the object stream so the byte array is complete before
            // encoding. Any failure is logged and returns false.
            return putString(key, Base64.encode(bos.toByteArray()));
        } catch (Exception e) {
            GenseeLog.e(TAG, e);
            return false;
        }
    }

    public Object getObject(String key) {
        String str = getString(key, null);
        // Missing or empty values give null, as does any decode or deserialization failure;
        // callers cast the result themselves.
        if (StringUtil.isEmpty(str)) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str)));
            Object obj = ois.readObject();
            ois.close();
            return obj;
        } catch (Exception e) {
            GenseeLog.e(TAG, e);
            return null;
        }
    }

    public boolean putSubject(String subject) {
        return putString(KEY_SUBJECT, subject);
    }

    public boolean putShareAddr(String addr) {
        return putString(KEY_SHARE_ADDR, addr);
    }
}
