/*
 * Requests runtime permissions and reports the outcome by reflectively calling a no-argument
 * activity method annotated with PermissionSucceed or PermissionFail whose requestCode matches.
 * Configure it with with, requestCode and requestPermission, then call request. When the system
 * dialog is shown, the activity must forward its result to requestPermissionResult. Below Android
 * M, or when every permission is already granted, the success method is called at once.
 */
package com.gensee.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.gensee.utils.GenseeLog;

import java.lang.reflect.Method;

/**
 * 运行时权限：请求后按结果调用页面上标注了@PermissionSucceed或@PermissionFail（同一请求码）的方法
 */
public class PermissionsHelper {
    private static final String TAG = "PermissionsHelper";
    private final Activity activity;
    private int requestCode;
    private String[] permissions = new String[0];

    private PermissionsHelper(Activity activity) {
        this.activity = activity;
    }

    public static PermissionsHelper with(Activity activity) {
        return new PermissionsHelper(activity);
    }

    public PermissionsHelper requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionsHelper requestPermission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || allGranted(activity, permissions)) {
            invoke(activity, requestCode, true);
        } else {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    /** 在onRequestPermissionsResult中调用：重新检查授权，再分派 */
    public static void requestPermissionResult(Activity activity, int requestCode, String[] permissions) {
        // The grant state is read again with checkSelfPermission instead of being taken from the
        // result arrays.
        invoke(activity, requestCode, allGranted(activity, permissions));
    }

    /**
     * An empty permission list counts as all granted.
     */
    private static boolean allGranted(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static void invoke(Activity activity, int requestCode, boolean succeed) {
        // Walks from the concrete activity class up through its superclasses and stops before
        // Activity, so annotated methods declared in a base activity are found too.
        for (Class<?> cls = activity.getClass(); cls != null && cls != Activity.class; cls = cls.getSuperclass()) {
            for (Method method : cls.getDeclaredMethods()) {
                int code = -1;
                if (succeed && method.isAnnotationPresent(PermissionSucceed.class)) {
                    code = method.getAnnotation(PermissionSucceed.class).requestCode();
                } else if (!succeed && method.isAnnotationPresent(PermissionFail.class)) {
                    code = method.getAnnotation(PermissionFail.class).requestCode();
                }
                if (code == requestCode) {
                    try {
                        method.setAccessible(true);
                        method.invoke(activity);
                    } catch (Exception e) {
                        GenseeLog.e(TAG, e);
                    }
                    // Only the first matching method is called; later methods with the same code
                    // are ignored.
                    return;
                }
            }
        }
    }
}
