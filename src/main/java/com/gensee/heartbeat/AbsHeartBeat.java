/*
 * Runs queued tasks and native heartbeat calls, one step per doTasks call driven by a subclass's
 * timer or thread. addTask queues a task under a lock from any thread. Each doTasks call takes at
 * most one task and runs it outside the lock. It reads the command code the task returns to switch
 * vod or cast beating on or off, then calls each native heartbeat that is both enabled and set.
 * Exceptions from tasks and native calls are logged, not rethrown.
 */
package com.gensee.heartbeat;

import android.os.Process;

import com.gensee.taskret.IGSTask;
import com.gensee.utils.GenseeLog;

import java.util.LinkedList;
import java.util.Queue;

public abstract class AbsHeartBeat implements IHeartBeat {

    private Queue<IGSTask> tasks = new LinkedList<IGSTask>();

    private Object lock = new Object();

    private static final String TAG = "AbsHeartBeat";

    /**
     * The flags last across ticks, and only task commands change them, so an enabled beat fires on
     * every tick until a stop command arrives.
     */
    private boolean isVodNeed = false;
    private boolean isCastNeed = false;

    private INativeHeartBeat mVodHeartbeat, castHearbeat;

    public boolean isInited = false;

    protected void setThreadPriority() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
    }

    protected void doTasks() {
        IGSTask task = null;
        int command = 0;
        synchronized (lock) {
            if (!tasks.isEmpty()) {
                // Only one task is taken per tick, so a backlog of five tasks needs five ticks to
                // drain.
                task = tasks.poll();
            }
        }

        if (task != null) {
            try {
               // If the task throws, command stays 0 and the switch leaves both flags unchanged.
               command = task.doTask();
            } catch (Throwable e) {
                GenseeLog.w(TAG, e.getMessage());
            }
        }

        // command codes returned by tasks: 1/2 vod start/stop, 3/4 cast start/stop
        switch (command) {
            case 1:
                isVodNeed = true;
                break;
            case 2:
                isVodNeed = false;
                break;
            case 3:
                isCastNeed = true;
                break;
            case 4:
                isCastNeed = false;
                break;
            default:
                break;
        }

        if (isVodNeed && mVodHeartbeat != null) {
            try {
                mVodHeartbeat.nativeHeartBeat();
            } catch (Throwable e) {
                GenseeLog.w(TAG, e.getMessage());
            }
        }
        if (isCastNeed && castHearbeat != null) {
            try {
                castHearbeat.nativeHeartBeat();
            } catch (Throwable e) {
                GenseeLog.w(TAG, e.getMessage());
            }
        }
    }


    @Override
    public boolean addTask(IGSTask idMap) {
        synchronized (lock) {
            boolean ret = tasks.add(idMap);
            // Wakes any thread waiting on the lock for new work; doTasks itself never waits.
            lock.notifyAll();
            return ret;
        }
    }

    @Override
    public void setCastHBeat(INativeHeartBeat beat) {
        this.castHearbeat = beat;
    }

    @Override
    public void setVodHBeat(INativeHeartBeat beat) {
        this.mVodHeartbeat = beat;
    }

}
