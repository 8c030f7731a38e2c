/*
 * Contract for a ticking driver: queue tasks, attach the cast and vod engine beats, then start or
 * stop the ticking.
 */
package com.gensee.heartbeat;

import com.gensee.taskret.IGSTask;

/**
 * 心跳：按节拍执行排队的任务，并驱动点播/直播引擎的心跳
 */
public interface IHeartBeat {

    boolean addTask(IGSTask task);

    void setCastHBeat(INativeHeartBeat beat);

    void setVodHBeat(INativeHeartBeat beat);

    void startHeartBeat();

    void stopHeartBeat();
}
