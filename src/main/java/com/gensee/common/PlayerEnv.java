/*
 * Prepares audio for a player on init and starts the heartbeat for HTTP mode. Both methods are
 * static, and the class keeps no state apart from isInited.
 */
package com.gensee.common;

import android.content.Context;

import com.gensee.heartbeat.GSHBFactroy;
import com.gensee.media.BlueToother;
import com.gensee.taskret.OnTaskRet;
import com.gensee.utils.GenseeLog;

/**
 * 直播播放环境：加入前准备音频（蓝牙耳机），HTTP 模式下启动心跳
 */
public class PlayerEnv {
    private static final String TAG = "PlayerEnv";

    public static boolean isInited = false;

    /**
     * @param isPublish  是否推流端，学生端为 false
     * @param serviceType 站点返回的服务类型
     * @param sampleRate  音频采样率
     */
    public static void init(boolean isPublish, int serviceType, int sampleRate, Context context, OnTaskRet ret) {
        GenseeLog.d(TAG, "init isPublish = " + isPublish + " serviceType = " + serviceType + " sampleRate = " + sampleRate);
        // A null context skips the audio setup and leaves isInited unchanged. The callback still
        // fires, with code 0, and has an error text only on failure.
        boolean ok = context != null;
        if (ok) {
            BlueToother.getIns().init(context, BlueToother.SDK_FLAG_PLAYER);
            isInited = true;
        }
        if (ret != null) {
            ret.onTaskRet(ok, 0, ok ? "" : "context is null");
        }
    }

    /**
     * HTTP 模式下引擎靠心跳收取数据；RTMP 连接自己驱动，不需要心跳
     */
    public static void startHeartBeat(boolean isHttp) {
        GenseeLog.d(TAG, "startHeartBeat isHttp = " + isHttp);
        if (isHttp) {
            GSHBFactroy.instance().startHeartBeat();
        }
    }
}
