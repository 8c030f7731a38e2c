/*
 * Keeps one process-wide connectivity receiver and passes connect/disconnect transitions on to a
 * small list of listeners. setUp registers the receiver on the application context once and
 * records the current state. Each CONNECTIVITY_ACTION broadcast re-checks the network and notifies
 * listeners only when the connected flag flips. release clears the listeners, unregisters the
 * receiver and resets the state so setUp can register again, while printSigalLevel only logs
 * signal readings.
 */
package com.gensee.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.gensee.utils.GenseeLog;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class NetChange {
    private static final int MAXSIZE = 5;
    private static NetChange ins = new NetChange();

    private NetChange() {
    }

    public static NetChange getIns() {
        return ins;
    }

    private SoftReference<BroadcastReceiver> srReceiver = null;
    private List<OnNetChangeListener> changeListeners;
    private boolean isConnected = false;

    /**
     * Does nothing while a receiver is already registered. The receiver and the application
     * context are kept through soft references for release to read back.
     */
    public void setUp(Context context) {
        Context ctx = context.getApplicationContext();

        if (srReceiver == null && context != null) {
            isConnected = AbsHandler.isNetConneced(context);

            BroadcastReceiver receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    boolean connect = AbsHandler.isNetConneced(context);
                    // The XOR is true only when the new state differs from the stored one, so
                    // repeated broadcasts with an unchanged state are ignored. Because no Handler
                    // is passed at registration, listeners are called on the main thread.
                    if (isConnected ^ connect && changeListeners != null) {
                        isConnected = connect;
                        synchronized (changeListeners) {
                            for (OnNetChangeListener listener : changeListeners) {
                                listener.onNetChange(context);
                            }
                        }
                    }

                }

            };
            ctx.registerReceiver(receiver, new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION));
            srReceiver = new SoftReference<BroadcastReceiver>(receiver);
            app = new SoftReference<Context>(ctx);
        }

    }

    private SoftReference<Context> app;

    public void release() {
        try {
            if (changeListeners != null) {
                synchronized (changeListeners) {
                    changeListeners.clear();
                }
            }
            if (app != null) {
                Context obj = app.get();
                app.clear();

                BroadcastReceiver receiver = srReceiver.get();
                srReceiver.clear();

                obj.unregisterReceiver(receiver);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Reset even if unregistering threw, so a later setUp is not blocked by a stale
            // reference.
            srReceiver = null;
            app = null;
            isConnected = false;
        }
    }

    public void addOnNetChangeListener(OnNetChangeListener l) {
        if (l == null) {
            return;
        }

        if (changeListeners == null) {
            changeListeners = new ArrayList<OnNetChangeListener>(1);
        }

        synchronized (changeListeners) {
            // Once the list holds more than MAXSIZE (5) entries, the one at index 5 is dropped
            // before adding, so the list never exceeds six. With six listeners, the sixth is
            // removed and the new one takes its place.
            if (changeListeners.size() > MAXSIZE) {
                changeListeners.remove(5);
            }
            changeListeners.add(l);
        }
    }

    public void removeNetChangeListener(OnNetChangeListener l) {
        if (changeListeners == null || l == null) {
            return;
        }
        synchronized (changeListeners) {
            changeListeners.remove(l);
        }
    }

    private SignalStrength gsm;
    private TelephonyManager gsmMgr;
    private WifiManager wifiManager;

    public void printSigalLevel() {
        int level = 0;
        int wifiSignal = 0;
        int dbm = 0;
        int gsmOrCdma = 0;

        if (wifiManager != null) {
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null) {
                wifiSignal = info.getRssi();
                // Buckets the RSSI into 6 levels, numbered 0 to 5.
                level = WifiManager.calculateSignalLevel(wifiSignal, 6);
            }
        }

        if (gsm != null) {
            if (gsm.isGsm()) {
                int signal = gsm.getGsmSignalStrength();
                // Converts the GSM ASU value to dBm, so 0 gives -113 and 31 gives -51.
                dbm = -113 + 2 * signal;
                gsmOrCdma = dbm;
            } else {
                dbm = gsm.getCdmaDbm();
                gsmOrCdma = dbm;
            }
        }

        GenseeLog.d("NetChange", String.format("NetChange printSigalLevel wifiSignal = %d level = %d gsmOrCdma signal = %d", wifiSignal, level, gsmOrCdma));
    }

}
