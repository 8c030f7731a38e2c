package com.gensee.net;

/**
 * 文本响应回调：-100 未知主机，-101 超时，-102 其他，-103 404，-104 无网络
 */
public interface StringRes {
    void onRes(String res);

    /**
     * code is one of the negative values listed above.
     */
    void onConnectError(int code, String msg);
}
