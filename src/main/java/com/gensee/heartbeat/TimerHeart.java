/*
 * Drives AbsHeartBeat from a java.util.Timer. startHeartBeat sets the started flag and posts timer
 * creation to the main thread. The timer thread then calls doTasks every 10 ms, starting
 * immediately. stopHeartBeat clears the flag, cancels the timer and prepares a fresh task for the
 * next start.
 */
package com.gensee.heartbeat;

import android.os.Handler;
import android.os.Looper;

import com.gensee.utils.GenseeLog;

import java.util.Timer;
import java.util.TimerTask;

public class TimerHeart extends AbsHeartBeat {
    private static final String TAG = "TimerHeart";
    private volatile Timer mTimer;
    private TimerTask timerTask;
    private volatile boolean mStarted = false;

    protected TimerHeart() {
        super();

        timerTask = newTimerTask();
    }

    private TimerTask newTimerTask() {
        return new TimerTask() {
            private boolean isSetPriority = false;

            @Override
            public void run() {
                // Raises priority once, on the timer's own thread, at its first run.
                if (!isSetPriority) {
                    isSetPriority = true;
                    setThreadPriority();
                }
                doTasks();
            }
        };
    }

    @Override
    public void startHeartBeat() {
        mStarted = true;
        if (null != mTimer) {
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                startBeat();
            }
        });
    }

    private void startBeat() {
        GenseeLog.d(TAG, "startBeat");
        if (null == mTimer) {
            synchronized (TimerHeart.class) {
                // mStarted is checked again under the lock because stopHeartBeat may run between
                // the post and this runnable, in which case no timer is created.
                if (mStarted && null == mTimer) {
                    mTimer = new Timer("TimerHeart");
                    // This is fixed-delay scheduling, so each run begins about 10 ms after the
                    // previous one.
                    mTimer.schedule(timerTask, 0L, 10L);
                    GenseeLog.i(TAG, "startBeat schedule t = " + mTimer.hashCode());
                }
            }
        }
    }

    @Override
    public void stopHeartBeat() {
        synchronized (TimerHeart.class) {
            mStarted = false;
            if (null != mTimer) {
                mTimer.cancel();
                mTimer = null;
                // a cancelled task cannot be scheduled again
                timerTask = newTimerTask();
            }
        }
    }
}
