/*
 * A single-method engine beat, attached through setCastHBeat or setVodHBeat.
 */
package com.gensee.heartbeat;

/**
 * 引擎的一次心跳
 */
public interface INativeHeartBeat {
    void nativeHeartBeat();
}
