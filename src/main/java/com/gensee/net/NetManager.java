/*
 * Singleton that calls the school-info and login endpoints through HttpProxy, wrapping the
 * caller's callback in a Resp that parses the body with Gson into the requested entity type. On a
 * CONNECT_OK status Resp first runs onOk, which saves the entity in PreferUtil, and only then
 * calls the callback, so the saved copy already exists inside it. A body that can't be parsed
 * reaches the callback as onConnectErr with a string resource id.
 */
package com.gensee.net;

import com.gensee.entity.BaseEntity;
import com.gensee.entity.LoginInfoEntity;
import com.gensee.entity.SchoolInfoEntity;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.PreferUtil;
import com.gensee.wentao.R;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 云校接口：学校信息与登录。回调在请求线程上，不在UI线程。
 */
public class NetManager {
    private static final String TAG = "NetManager";
    private static NetManager ins;
    private final Gson gson = new Gson();

    public static synchronized NetManager getIns() {
        if (ins == null) {
            ins = new NetManager();
        }
        return ins;
    }

    /**
     * 按学校编号（或扫码得到的域名）取云校配置；成功时保存为KEY_SCHOOL_INFO
     */
    public void getServerSchoolInfo(String code, IHttpCallback callback) {
        // A null code becomes empty; URL encoding keeps characters such as & or = inside the one
        // query value.
        String url = HttpProxy.SERVER_API_URL + "school?code=" + URLEncoder.encode(code == null ? "" : code);
        HttpProxy.httpGet(url, new Resp<SchoolInfoEntity>(SchoolInfoEntity.class, callback) {
            @Override
            protected void onOk(SchoolInfoEntity entity) {
                // A missing or zero update time is stamped with the current time before saving.
                if (entity.getUpdateTime() <= 0) {
                    entity.setUpdateTime(System.currentTimeMillis());
                }
                PreferUtil.getIns().putObject("KEY_SCHOOL_INFO", entity);
            }
        });
    }

    /**
     * 账号登录（username/password）；成功时保存为KEY_LOGIN_INFO
     */
    public void login(HashMap<String, String> params, IHttpCallback callback) {
        HttpProxy.httpPost(HttpProxy.SERVER_API_URL + "login", params, new Resp<LoginInfoEntity>(LoginInfoEntity.class, callback) {
            @Override
            protected void onOk(LoginInfoEntity entity) {
                PreferUtil.getIns().putObject("KEY_LOGIN_INFO", entity);
            }
        });
    }

    /**
     * 把HTTP结果解析成实体：httpResultcode为HTTP状态，code/message来自响应体
     */
    private abstract class Resp<T extends BaseEntity> implements HttpProxy.IHttpResp {
        private final Class<T> cls;
        private final IHttpCallback callback;

        Resp(Class<T> cls, IHttpCallback callback) {
            this.cls = cls;
            this.callback = callback;
        }

        protected abstract void onOk(T entity);

        @Override
        public void onResp(HttpResult httpResult) {
            T entity = null;
            try {
                // Any Gson failure is logged and leaves entity null; a null body also parses to
                // null.
                entity = gson.fromJson(httpResult.getResultValue(), cls);
            } catch (Exception e) {
                GenseeLog.w(TAG, e);
            }
            // An unparsable body is reported as a connection failure whatever the HTTP status was.
            if (entity == null) {
                onConnectErr(R.string.connect_req_failure);
                return;
            }
            // The HTTP status is copied into the entity so the callback can tell success from an
            // error response.
            entity.setHttpResultcode(httpResult.getResultCode());
            if (httpResult.getResultCode() == CONNECT_OK) {
                onOk(entity);
            }
            // The callback runs for every parsed response, not only CONNECT_OK, and carries the
            // body's code and message.
            if (callback != null) {
                callback.onHttpCallback(entity);
            }
        }

        @Override
        public void onConnectErr(int errMsg) {
            if (callback != null) {
                callback.onConnectErr(errMsg);
            }
        }
    }

    public interface IHttpCallback {
        void onHttpCallback(BaseEntity baseEntity);

        void onConnectErr(int stringResId);
    }
}
