/*
 * Frames arrive either as a byte array with its size or as VideoData.
 */
package com.gensee.media;

/**
 * 视频帧显示接口：引擎把解码后的帧（RGB_565）交给实现者显示
 */
public interface IVideoIndication {

    void onReceiveFrame(byte[] frame, int width, int height);

    void onReceiveFrame(VideoData data);

    /** 清掉当前画面，显示默认背景 */
    void renderDefault();
}
