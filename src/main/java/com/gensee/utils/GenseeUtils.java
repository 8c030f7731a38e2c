/*
 * Unrelated static helpers: app info and restart, network and permission checks, camera preview
 * sizing, keyboard hiding, text formatting, question ids kept in SharedPreferences, storage and
 * screen sizes, and the log upload. The upload reads its URL and fields from LogProperty and the
 * buffered log from GenseeLog, then posts them through HttpProxy.
 */
package com.gensee.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.gensee.core.PlayerLive;
import com.gensee.net.HttpProxy;
import com.gensee.net.HttpResult;
import com.gensee.utils.upload.LogProperty;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 应用的工具方法
 */
public class GenseeUtils {
    private static final String TAG = "GenseeUtils";
    private static final String PREF_QUESTION = "gensee.question";
    private static final String KEY_QUESTION_IDS = "same.question.ids";
    private static final int NAME_MAX_LEN = 8;

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** 进程被系统回收后重新从启动页开始 */
    public static void restartApp(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            // CLEAR_TASK together with NEW_TASK drops the existing task, so the launch activity
            // starts in a fresh one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        // The current activity finishes even when no launch intent exists.
        activity.finish();
    }

    public static boolean isNetEnable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Returns false when the service is missing, no network is active, or the active one is
        // not connected.
        return info != null && info.isConnected();
    }

    public static boolean checkPackagePermission(Context context, String permission) {
        // checkCallingOrSelfPermission also counts the calling process during an IPC call, not
        // only this app.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** 与屏幕比例最接近的预览尺寸 */
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        if (sizes == null) {
            return null;
        }
        double targetRatio = (double) Math.max(w, h) / Math.min(w, h);
        Camera.Size optimal = null;
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
            // The aspect ratio error, weighted by 10000, dominates the short-side difference. For
            // 1920x1080, 1280x720 scores 0 + 360 while 1440x1080 scores about 4444 + 0, so
            // 1280x720 wins.
            double diff = Math.abs(ratio - targetRatio) * 10000 + Math.abs(Math.min(size.width, size.height) - Math.min(w, h));
            // Strict less-than keeps the first of equal scores, and an empty list returns null.
            if (diff < minDiff) {
                optimal = size;
                minDiff = diff;
            }
        }
        return optimal;
    }

    public static void hideSoftInputmethodFinal(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInputmethod(Context context) {
        Activity activity = getActivity(context);
        // Nothing happens when the context is not inside an activity or nothing has focus.
        if (activity != null && activity.getCurrentFocus() != null) {
            hideSoftInputmethodFinal(activity.getCurrentFocus());
        }
    }

    /** 分转为元的文本 */
    public static String getRMBText(int cents) {
        // 1050 becomes 10.50 and then 10.5. toPlainString matters for 1000, which
        // stripTrailingZeros turns into 1E+1 and which prints as 10.
        return new BigDecimal(cents).movePointLeft(2).stripTrailingZeros().toPlainString();
    }

    public static String filterNickName(String name) {
        return name == null ? "" : name.trim();
    }

    /** 过长的昵称截断 */
    public static String formatUserNameLength(String name) {
        return formatText(filterNickName(name), NAME_MAX_LEN);
    }

    public static String formatText(String text, int maxLen) {
        if (text == null || text.length() <= maxLen) {
            return text;
        }
        // Length counts UTF-16 chars. With a max of 8, abcdefghij becomes abcdefgh..., while null
        // or text of 8 chars or fewer is returned as is.
        return text.substring(0, maxLen) + "...";
    }

    private static Activity getActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity is found; a chain that ends in a plain
        // Context yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static Activity getActivityFromView(View view) {
        return getActivity(view.getContext());
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private static String questionKey(String questionId) {
        // Joins the live id or number, the user's own id and the question id with no separator.
        // The first two are read from PlayerLive at call time.
        return PlayerLive.getIns().getLiveIdOrNumber() + PlayerLive.getIns().getSelf().getId() + questionId;
    }

    /** 已点过“同问”的问题（键与QaAdapter的查询一致） */
    public static Set<String> getSavedQuestionList(Context context, Set<String> set) {
        SharedPreferences pref = context.getSharedPreferences(PREF_QUESTION, Context.MODE_PRIVATE);
        // The set from getStringSet must not be modified, so it is copied before merging. The
        // merged result is not written back.
        Set<String> saved = new HashSet<String>(pref.getStringSet(KEY_QUESTION_IDS, new HashSet<String>()));
        if (set != null) {
            saved.addAll(set);
        }
        return saved;
    }

    public static void saveQuestionId(Context context, String questionId) {
        SharedPreferences pref = context.getSharedPreferences(PREF_QUESTION, Context.MODE_PRIVATE);
        Set<String> saved = new HashSet<String>(pref.getStringSet(KEY_QUESTION_IDS, new HashSet<String>()));
        // The stored entry is the composed key, not the raw question id.
        saved.add(questionKey(questionId));
        // A new set is written, and commit saves it synchronously before returning.
        pref.edit().putStringSet(KEY_QUESTION_IDS, saved).commit();
    }

    /** 屏幕方向（Configuration）对应的采集方向 */
    public static int getVideoCaptureOrientation(int orientation) {
        // Anything but landscape, including undefined, maps to portrait.
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_LANDSCAPE
                : Configuration.ORIENTATION_PORTRAIT;
    }

    /** 外部存储可用空间，MB */
    public static long getSDFreeSize() {
        StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The product is in long bytes, truncated to whole MB. 1000000 blocks of 4096 bytes give
        // 4096000000 bytes, reported as 3906.
        return sf.getAvailableBlocksLong() * sf.getBlockSizeLong() / 1024 / 1024;
    }

    /** 屏幕短边的3/10 */
    public static int getWidth3to10Rate(Context context) {
        int w = context.getResources().getDisplayMetrics().widthPixels;
        int h = context.getResources().getDisplayMetrics().heightPixels;
        // Multiplying before dividing keeps precision: a 1080x1920 screen gives 1080*3/10 = 324.
        return Math.min(w, h) * 3 / 10;
    }

    public static int dp2px(Context context, int dp) {
        // The float result is truncated, so 10 dp at density 2.625 gives 26.25, returned as 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public interface SendLogResultListener {
        /**
         * Receives true only when the response code equals CONNECT_OK; connection errors give
         * false.
         */
        void onSendLogResult(boolean success);
    }

    /**
     * 上传日志：最近的日志与诊断描述发到日志服务器（LogProperty中的地址，未设置时用应用服务器）
     */
    public static void directSendLog(Context context, boolean bServerReq, String desc,
                                     final SendLogResultListener listener) {
        LogProperty property = LogProperty.getIns();
        // Preferences are loaded before the URL map and property fields are read.
        property.getPreferences(context);
        String url = property.getUrls(context).get(LogProperty.LOG_UPLOAD_URL);
        if (StringUtil.isEmpty(url)) {
            // Without a configured upload URL, HttpProxy.SERVER_URL with log appended is used.
            url = HttpProxy.SERVER_URL + "log";
        }
        Map<String, String> params = new HashMap<String, String>(property.getPropertyList(context));
        // Later puts override earlier keys, so the domain, serverreq and log fields always carry
        // the values set here.
        params.putAll(property.getTextList(desc));
        params.put("domain", property.getDomain());
        params.put("serverreq", String.valueOf(bServerReq));
        params.put("log", GenseeLog.getKeptLog());
        GenseeLog.i(TAG, "directSendLog url = " + url);
        HttpProxy.httpPost(url, params, new HttpProxy.IHttpResp() {
            @Override
            public void onResp(HttpResult httpResult) {
                if (listener != null) {
                    listener.onSendLogResult(httpResult.getResultCode() == CONNECT_OK);
                }
            }

            @Override
            public void onConnectErr(int errCode) {
                if (listener != null) {
                    listener.onSendLogResult(false);
                }
            }
        });
    }
}
