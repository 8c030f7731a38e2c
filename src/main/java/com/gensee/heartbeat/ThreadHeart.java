/*
 * Runs the AbsHeartBeat task loop on one dedicated thread. Start creates the thread if none
 * exists; each pass calls doTasks and then sleeps 10 ms; stop interrupts the thread. Both methods
 * are synchronized on this object, so concurrent start and stop calls see a consistent mThread.
 */
package com.gensee.heartbeat;

import com.gensee.utils.GenseeLog;

/**
 * 用一个线程循环驱动心跳，每 10 ms 一拍，与 TimerHeart 相同
 */
public class ThreadHeart extends AbsHeartBeat {
    private static final String TAG = "ThreadHeart";
    private static final long INTERVAL = 10L;
    private Thread mThread;

    @Override
    public synchronized void startHeartBeat() {
        // A repeated start is ignored while a thread is held.
        if (mThread != null) {
            return;
        }
        mThread = new Thread("ThreadHeart") {
            @Override
            public void run() {
                setThreadPriority();
                while (!isInterrupted()) {
                    doTasks();
                    try {
                        sleep(INTERVAL);
                    } catch (InterruptedException e) {
                        // Catching the interrupt clears the thread's interrupted flag, so the loop
                        // must break here; otherwise the while condition would pass and the loop
                        // would keep running.
                        break;
                    }
                }
                GenseeLog.d(TAG, "heartbeat thread end");
            }
        };
        mThread.start();
    }

    @Override
    public synchronized void stopHeartBeat() {
        if (mThread != null) {
            mThread.interrupt();
            // Cleared at once, so a following start can create a new thread even before the old
            // one finishes its current pass.
            mThread = null;
        }
    }
}
