/*
 * Static helpers that parse JSON and read fields without throwing: bad or null text gives null,
 * and a missing key or null object gives "", 0 or null. isNetConneced reports whether
 * ConnectivityManager's active network is connected.
 */
package com.gensee.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gensee.utils.GenseeLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON取值与网络状态的工具方法
 */
public abstract class AbsHandler {
    private static final String TAG = "AbsHandler";

    public static JSONObject converToJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            // Malformed text is logged and returned as null, which the getters below accept.
            GenseeLog.w(TAG, "converToJson " + e);
            return null;
        }
    }

    public static String getJsonString(JSONObject json, String key) {
        return json == null ? "" : json.optString(key, "");
    }

    public static int getJsonInt(JSONObject json, String key) {
        return json == null ? 0 : json.optInt(key, 0);
    }

    public static long getJsonLong(JSONObject json, String key) {
        return json == null ? 0 : json.optLong(key, 0);
    }

    public static JSONObject getJSONObj(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    public static boolean isNetConneced(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // False when the service is missing, no network is active, or it is not connected yet.
        return info != null && info.isConnected();
    }
}
