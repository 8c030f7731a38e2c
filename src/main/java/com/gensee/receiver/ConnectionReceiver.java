/*
 * Sorts the current connection into one of five int codes. On each connectivity broadcast, it
 * passes that code to the receiving context when the context implements OnNetSwitchListener.
 * getNetType can also be called directly for a one-off query.
 */
package com.gensee.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.gensee.utils.GenseeLog;

/**
 * 网络变化监听：1/2/3 为 2G/3G/4G，4 为 wifi，5 为无网络
 */
public class ConnectionReceiver extends BroadcastReceiver {
    private static final String TAG = "ConnectionReceiver";

    public static final int NET_2G = 1;
    public static final int NET_3G = 2;
    public static final int NET_4G = 3;
    public static final int NET_WIFI = 4;
    public static final int NET_NONE = 5;

    public interface OnNetSwitchListener {
        void onSwitchMobile(int newStatus);
    }

    /**
     * No connectivity service, no active network or one that is not connected gives NET_NONE. Any
     * connected non-mobile network, not only wifi, gives NET_WIFI, and mobile subtypes are mapped
     * by generation.
     */
    public static int getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NET_NONE;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NET_WIFI;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NET_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return NET_4G;
            // Subtypes not listed above, including unknown ones, fall back to NET_3G.
            default:
                return NET_3G;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast action delivered to this receiver is ignored.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        int type = getNetType(context);
        GenseeLog.d(TAG, "onReceive netType:" + type);
        // 由 Activity 注册，回调的 context 即该 Activity
        if (context instanceof OnNetSwitchListener) {
            ((OnNetSwitchListener) context).onSwitchMobile(type);
        }
    }
}
