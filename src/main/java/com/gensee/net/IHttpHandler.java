/*
 * A network check, plus callbacks that get either a response stream or an error code and message.
 */
package com.gensee.net;

import java.io.InputStream;

/**
 * HTTP请求的网络检查与流回调
 */
public interface IHttpHandler {
    boolean isNetConneced();

    interface StreamResponse {
        void onRes(InputStream inputStream);

        void onConnectError(int code, String msg);
    }
}
