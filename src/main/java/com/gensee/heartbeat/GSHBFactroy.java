/*
 * Lazily builds one shared heartbeat using double-checked locking. fac is private and never
 * reassigned in this class, so the instance is always a TimerHeart.
 */
package com.gensee.heartbeat;

public class GSHBFactroy {
    private static IHeartBeat heartBeat;
    public static final int FAC_TIMER = 1;
    public static final int FAC_THREAD = 2;

    private static int fac = FAC_TIMER;

    public static IHeartBeat instance() {
        if (null == heartBeat) {
            synchronized (GSHBFactroy.class) {
                if (null == heartBeat) {
                    heartBeat = (FAC_THREAD == fac) ? new ThreadHeart() : new TimerHeart();
                }
            }
        }
        return heartBeat;
    }
}
