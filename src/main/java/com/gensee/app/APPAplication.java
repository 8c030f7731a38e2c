/*
 * Sets up process-wide state when the application starts, in a fixed order inside onCreate:
 * logging, a static application context, the resource and preference helpers, the X5 web engine
 * and crash reporting.
 */
package com.gensee.app;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.gensee.common.GenseeConfig;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.PreferUtil;
import com.gensee.utils.ResManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

public class APPAplication extends Application {

    public static Context appContext;

    public final static int APP_NORMAL = 0;
    public final static int APP_FORCE_KILLED = -1;
    /**
     * Starts equal to APP_FORCE_KILLED, so a newly created process reports -1.
     */
    public static int appStatus = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        System.err.println("APPAplication oncreate");
        GenseeLog.initLog();
        // Set after logging is initialised, so code that reads appContext before onCreate runs
        // sees null.
        appContext = getApplicationContext();

        // ------------------开关二次编码------------------------
        GenseeConfig.isTwoStep = true;
        //--------------------- 主动加载Res---------------------
        ResManager.getIns().init(getApplicationContext());
        PreferUtil.initPref(this);
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {
                Log.e("app", " onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {

            }
        };
        // Registers a callback that only logs whether the X5 web view finished initialising;
        // core-init completion is ignored.
        QbSdk.initX5Environment(getApplicationContext(), cb);
        CrashReport.initCrashReport(this.getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }
    /**
     * Delegates to ActivityManager.release, which empties the activity stack and drops the
     * singleton.
     */
    public void release() {
        ActivityManager.release();
    }
}
