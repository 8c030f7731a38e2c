/*
 * Routes call audio through a Bluetooth headset's SCO link for SDK users that share one
 * process-wide instance. init records the caller's flag bit, checks Bluetooth permissions and the
 * adapter, registers an SCO audio-state receiver and an adapter/ACL receiver, and starts SCO; the
 * SCO receiver then switches the audio mode as the link connects or drops. When a headset's ACL
 * link comes up, a retry loop re-runs init every 3 seconds until SCO reports connected. release
 * clears flag bits and tears SCO down only once no flag remains, so each init flag needs a release
 * of the same flag.
 */
package com.gensee.media;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.gensee.utils.GenseeLog;
import com.gensee.utils.ThreadPool;

/**
 * 蓝牙管理
 */

public class BlueToother {
    private static final String TAG = "BlueToother";
    /**
     * Created eagerly at class load; with the private constructor, getIns always returns this one
     * instance, so every caller shares the flags, state and receivers below.
     */
    private static BlueToother ins = new BlueToother();
    /**
     * Bits OR-ed into sdkFlags; each SDK user passes its own bit to init and the same bit to
     * release.
     */
    public static final int SDK_FLAG_PLAYER = 0x01;
    public static final int SDK_FLAG_RT = 0x02;

    private BlueToother() {

    }

    public static BlueToother getIns() {
        return ins;
    }

    /**
     * Bitmask of the users currently holding Bluetooth; release stops SCO only when it reaches
     * zero.
     */
    private int sdkFlags = 0;

    public void init(Context context, int sdkFlag) {
        // The flag is recorded before the early return, so a second user calling while SCO is
        // already up still counts. Example: player init gives 0x01, RT init gives 0x03;
        // release(0x01) leaves 0x02 and keeps SCO running.
        sdkFlags = sdkFlag | sdkFlags;
        // Any state other than SCO_AUDIO_STATE_DISCONNECTED (0), that is connecting, connected or
        // error, means setup already ran and has not been released.
        if (null == context || state != 0) {
            return;
        }

        // The registrations below are made on the application context rather than on the caller's
        // context.
        context = context.getApplicationContext();
        manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        try {
            final PackageManager packageManager = context.getPackageManager();
            final String packageName = context.getPackageName();
            boolean hasBlueToothPermission = true;
            // A result of 0 is PackageManager.PERMISSION_GRANTED; BLUETOOTH_ADMIN is checked only
            // when BLUETOOTH is granted.
            boolean rtn1 = packageManager.checkPermission(
                    "android.permission.BLUETOOTH", packageName) == 0;
            boolean rtn2 = rtn1 && packageManager.checkPermission(
                    "android.permission.BLUETOOTH_ADMIN", packageName) == 0;
            if (!rtn1 || !rtn2) {
                hasBlueToothPermission = false;
            }

            // Without both permissions isEnabled keeps whatever value it already had.
            if (hasBlueToothPermission) {
                BluetoothAdapter bluetoothAdapter = null;
                // Up to API 17 the static default adapter is used; later releases get it from the
                // BluetoothManager system service.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                } else {
                    BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                    if (bluetoothManager != null) {
                        bluetoothAdapter = bluetoothManager.getAdapter();
                    }
                }

                isEnabled = bluetoothAdapter != null && bluetoothAdapter.isEnabled();
            }

            GenseeLog.d(TAG, "init isEnable = " + isEnabled + " permssion = " + hasBlueToothPermission);
            // SCO is started only when the adapter is on and the device supports SCO outside
            // calls; the outcome arrives later through the SCO receiver.
            if (isEnabled && manager.isBluetoothScoAvailableOffCall()) {
                // Creates and registers the SCO receiver only while the field is still null, so
                // repeated init calls do not register it twice.
                rigister(context, receiver);
                if (!isStatusReceiverRegistered) {
                    registerBlueStatusBroadcastReceiver(context);
                    isStatusReceiverRegistered = true;
                }
                manager.startBluetoothSco();
            }
        } catch (Throwable throwable) {
            // Any failure is printed and swallowed, so init simply stops at the failing step.
            throwable.printStackTrace();
        }
    }

    /**
     * Receives the receiver field; a non-null argument means one is already registered and nothing
     * happens. The new receiver is stored in the field only after registration succeeds.
     */
    private void rigister(Context context, BroadcastReceiver broadcastReceiver) {
        if (broadcastReceiver == null) {

            broadcastReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (null == intent || !AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(intent
                            .getAction())) {
                        return;
                    }
                    // Stored in the shared state field that isConnected and init read; a missing
                    // extra counts as disconnected.
                    state = intent
                            .getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
                    int preState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE,
                            AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
                    GenseeLog.d(TAG, "onReceive onReceive " + state + " preState = " + preState);
                    switch (state) {
                        case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:// 0
                            GenseeLog.d(TAG, "onReceive SCO_AUDIO_STATE_DISCONNECTED " + state + " preState = " + preState);
                            // Link dropped: return the audio mode to normal.
                            manager.setMode(AudioManager.MODE_NORMAL);

                            break;
                        case AudioManager.SCO_AUDIO_STATE_CONNECTED:// 1
                            GenseeLog.d(TAG, "onReceive SCO_AUDIO_STATE_CONNECTED " + state + " preState = " + preState);
                            // Routing and mode changes run on the thread pool; reaching this state
                            // also cancels the pending 3-second retry, which ends the loop.
                            ThreadPool.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    manager.setBluetoothScoOn(true);
                                    manager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                                    if (null != mHandler && mTryConnectBlueRunnable != null) {
                                        mHandler.removeCallbacks(mTryConnectBlueRunnable);
                                    }
                                    GenseeLog.d(TAG, "onReceive SCO_AUDIO_STATE_CONNECTED startBlue");
                                }
                            });

                            break;
                        case AudioManager.SCO_AUDIO_STATE_CONNECTING:// 2
                            GenseeLog.d(TAG, "onReceive SCO_AUDIO_STATE_CONNECTING " + state + " preState = " + preState);
                            break;
                        case AudioManager.SCO_AUDIO_STATE_ERROR:// -1
                            GenseeLog.d(TAG, "onReceive SCO_AUDIO_STATE_ERROR " + state + " preState = " + preState);
                            // Error: stop SCO; state stays -1, so init returns early until release
                            // resets it to disconnected.
                            manager.stopBluetoothSco();

                            break;

                        default:
                            break;
                    }
                }

            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
            context.registerReceiver(broadcastReceiver, intentFilter);
            receiver = broadcastReceiver;
        }
    }

    /**
     * Created once and reused, so removeCallbacks in the SCO receiver and in release match the
     * exact runnable that postDelayed scheduled.
     */
    Runnable mTryConnectBlueRunnable = null;
    /**
     * Bound to the main looper, so the retry runnable runs on the main thread.
     */
    private Handler mHandler;

    /**
     * Runs init on a pool thread, then schedules the retry 3000 ms later; each retry schedules the
     * next, until SCO connects or release removes the callback.
     */
    private void tryConnectBlueTooth(final Context context) {
        if (null == mHandler) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 连接蓝牙，SCO未连上时每3秒重试
                GenseeLog.d(TAG, "tryConnectBlueTooth begin");
                // Passing the current flags leaves sdkFlags unchanged, since OR-ing a value with
                // itself changes nothing.
                BlueToother.this.init(context, BlueToother.this.sdkFlags);
                GenseeLog.d(TAG, "tryConnectBlueTooth end");

                if (mTryConnectBlueRunnable == null) {
                    mTryConnectBlueRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Releasing with the current flags resets state so the next init can
                            // set up again; the saved flags are put back before retrying.
                            final int flags = BlueToother.this.sdkFlags;
                            release(flags);
                            BlueToother.this.sdkFlags = flags;
                            tryConnectBlueTooth(context);
                        }
                    };
                }
                mHandler.postDelayed(mTryConnectBlueRunnable, 3000);

            }
        });

    }

    /**
     * Watches adapter on/off and ACL link changes: a new ACL link starts the retry loop, and a
     * dropped link or the adapter turning off releases with every current flag.
     */
    private BroadcastReceiver registerBlueStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }
            String action = intent.getAction();
            GenseeLog.d(TAG, "Aaction name = " + action);
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                GenseeLog.d(TAG, "ACTION_FOUND device name = " + device.getName());
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {

            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                // The application context is passed because the retry closure keeps it for every
                // later attempt.
                tryConnectBlueTooth(context.getApplicationContext());
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Passing the current flags clears them all, so release always goes on to
                        // stop SCO, whichever users had called init.
                        release(BlueToother.this.sdkFlags);
                    }
                });
            } else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {

                int status = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                int preStatus = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1);
                GenseeLog.d(TAG, "ACTION_STATE_CHANGED device status = " + status + " preStatus = " + preStatus);
                // Only STATE_OFF acts; turning on does nothing here, and SCO is started again by a
                // later ACL connect.
                if (status == BluetoothAdapter.STATE_OFF) {
                    ThreadPool.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            release(BlueToother.this.sdkFlags);
                        }
                    });
                }
            }
        }

    };
    private IBlueToothState mStateCallback;

    /**
     * Each call registers the same receiver again; init calls this once, and the receiver stays
     * registered so a headset that connects again restarts the retry.
     */
    public void registerBlueStatusBroadcastReceiver(Context context) {
        if (registerBlueStatusReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            context.registerReceiver(registerBlueStatusReceiver, intentFilter);
        }
    }

    /**
     * 蓝牙链接状态
     */
    public boolean isConnected() {
        // True only after an SCO broadcast reported connected, and until release or a later
        // disconnect or error broadcast.
        return state == AudioManager.SCO_AUDIO_STATE_CONNECTED;
    }

    public void setBluetoothScoOn(boolean on) {
        // manager is null until init has run with a non-null context, so this does nothing before
        // then.
        if (null == manager) {
            return;
        }
        manager.setBluetoothScoOn(on);
    }

    /**
     * 释放蓝牙时调用
     */
    public void release(int sdkFlag) {
        // Clears only the given bits; with other users still set, it logs and returns, leaving SCO
        // running.
        sdkFlags = (~sdkFlag) & sdkFlags;
        GenseeLog.d(TAG, "release flags = " + sdkFlags);
        if (sdkFlags != 0) {
            return;
        }

        try {
            // Cancelling the retry first keeps a posted attempt from starting SCO again right
            // after this teardown.
            if (null != mHandler && mTryConnectBlueRunnable != null) {
                mHandler.removeCallbacks(mTryConnectBlueRunnable);
            }
            // Resetting to 0 lets the next init pass its state check and set up again.
            state = AudioManager.SCO_AUDIO_STATE_DISCONNECTED;
            // SCO is stopped only if init found the adapter enabled; isEnabled is then cleared so
            // the next init checks the adapter again.
            if (isEnabled && manager != null) {
                manager.setBluetoothScoOn(false);
                manager.stopBluetoothSco();
            }
            isEnabled = false;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * SCO state receiver, set once by rigister and not cleared by release, so it stays registered
     * and later init calls reuse it.
     */
    private BroadcastReceiver receiver;
    /**
     * Set true once init registers the status receiver; nothing resets it, so init registers that
     * receiver at most once.
     */
    private boolean isStatusReceiverRegistered = false;
    /**
     * Shared by init, the SCO receiver and release; null until the first init with a context.
     */
    private AudioManager manager = null;
    private int state = AudioManager.SCO_AUDIO_STATE_DISCONNECTED;
    private boolean isEnabled = false;
    private IBlueToothState blueToothState;

    public void setOnBlueToothState(IBlueToothState iBlueToothState) {
        blueToothState = iBlueToothState;
    }

    /**
     * Callback contract for the adapter turning on or off, stored through setOnBlueToothState.
     */
    public interface IBlueToothState {
        void onBlueTurnOn();

        void onBlueTurnOff();
    }


}
