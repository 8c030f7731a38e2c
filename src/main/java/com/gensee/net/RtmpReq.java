/*
 * Logs into a live site by posting the join parameters from an InitParam to the domain's address
 * plus LOGIN_PATH. The JSON reply then goes to a Callback. initWithGensee sends the request, and
 * onLoginRes turns the reply into either onResult with a LoginResEntity or onErr with a code.
 * Connection failures are forwarded to onErr with the transport's own code. Set bAttendeeOnly
 * before initWithGensee, because its value is read only while the body is being built.
 */
package com.gensee.net;

import android.content.Context;

import com.gensee.entity.InitParam;
import com.gensee.entity.LoginResEntity;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.StringUtil;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 直播站点登录：向 InitParam 的域名请求加入房间所需的信息。
 * 应答为 JSON，成功时 "result" 为 "ok" 并带房间字段，失败时 "result" 为 "fail"，"code" 为站点错误码。
 */
public class RtmpReq extends AbsHttpAction {
    private static final String TAG = "RtmpReq";
    public static final String LOGIN_PATH = "/rtmp/login";
    /** 应答不是可识别的 JSON */
    private static final int ERR_SERVICE = -106;

    /**
     * Volatile because replies arrive through a callback and setCallback may replace it meanwhile.
     * Each use copies it to a local first, so a null set between the check and the call cannot
     * reach the call.
     */
    private volatile Callback callback;
    private boolean bAttendeeOnly;

    public interface Callback {
        void onResult(LoginResEntity entity);

        void onErr(int code);
    }

    public RtmpReq(final Context context, Callback callback) {
        // The connectivity check is given the constructor's Context through the anonymous handler.
        super(new IHttpHandler() {
            @Override
            public boolean isNetConneced() {
                return AbsHandler.isNetConneced(context);
            }
        });
        this.callback = callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setbAttendeeOnly(boolean bAttendeeOnly) {
        this.bAttendeeOnly = bAttendeeOnly;
    }

    public void initWithGensee(InitParam p) {
        String url = StringUtil.getHttpAlbAddr(p.getDomain()) + LOGIN_PATH;
        StringBuilder param = new StringBuilder();
        append(param, "number", p.getNumber());
        append(param, "joinPwd", p.getJoinPwd());
        append(param, "nickName", p.getNickName());
        append(param, "k", p.getK());
        append(param, "uid", String.valueOf(p.getUserId()));
        append(param, "loginAccount", p.getLoginAccount());
        append(param, "loginPwd", p.getLoginPwd());
        // A null service type is sent as an empty value. Otherwise the enum constant's name is
        // lowercased.
        append(param, "serviceType", p.getServiceType() == null ? "" : p.getServiceType().name().toLowerCase());
        append(param, "attendeeOnly", String.valueOf(bAttendeeOnly));
        doPostRequest(url, param.toString(), new StringRes() {
            @Override
            public void onRes(String res) {
                onLoginRes(res);
            }

            @Override
            public void onConnectError(int code, String msg) {
                GenseeLog.w(TAG, "login connect error " + code);
                onErr(code);
            }
        });
    }

    /**
     * Three outcomes: a reply that does not parse as JSON gives ERR_SERVICE, "result" equal to
     * "ok" gives a LoginResEntity built from the whole object, and anything else gives the reply's
     * "code", or ERR_SERVICE when "code" is absent or not a number.
     */
    private void onLoginRes(String res) {
        JSONObject json = AbsHandler.converToJson(res);
        if (json == null) {
            onErr(ERR_SERVICE);
        } else if ("ok".equals(json.optString("result"))) {
            Callback cb = callback;
            if (cb != null) {
                cb.onResult(new LoginResEntity(json));
            }
        } else {
            onErr(json.optInt("code", ERR_SERVICE));
        }
    }

    private void onErr(int code) {
        Callback cb = callback;
        if (cb != null) {
            cb.onErr(code);
        }
    }

    /**
     * Same form encoding as the other actions: '&' between pairs and null sent as an empty value.
     * An encoding failure is only logged.
     */
    private static void append(StringBuilder sb, String key, String value) {
        if (sb.length() > 0) {
            sb.append('&');
        }
        try {
            sb.append(key).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            GenseeLog.w(TAG, e);
        }
    }
}
