/*
 * Bridges JSON commands from a web page to the native app. invoke, exposed to JavaScript, reads an
 * integer "cmd" and sends the same raw string to the login, logout, live play, on-demand play,
 * payment or error handler. Login stores the parsed fields in preferences and then notifies the
 * hosting activity. Both play paths turn the JSON into PlayParams and start playback on the UI
 * thread, while payment runs on a new thread. Most handlers cast the held Context to PagesActivity
 * or Activity, so construction with any other Context fails only when such a handler runs.
 */
package com.gensee.eschool.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.gensee.common.ServiceType;
import com.gensee.core.GSLive;
import com.gensee.entity.LoginInfoEntity;
import com.gensee.entity.PlayParams;
import com.gensee.net.AbsHandler;
import com.gensee.ui.PagesActivity;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.PreferUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GSEClassApi implements IGSEClassApi {

    private static final String TAG = "GSEClassApi";
    private Context context;
    /**
     * Login counts as successful only when "result" equals exactly "1"; a missing, empty or
     * different value falls to the early return.
     */
    private final static String RESULT_SUCCUESS = "1";

    public GSEClassApi(Context context) {
        this.context = context;
    }

    /**
     * 登录返回信息
     *
     * @param param 参数
     * @return 始终返回0
     */
    public int loginResp(String param) {
        try {
            JSONObject json = new JSONObject(param);
            String result = AbsHandler.getJsonString(json, "result");
            // On failure nothing is stored and the activity is not called, yet the return value
            // matches success, so callers cannot tell the two apart.
            if (TextUtils.isEmpty(result) || !result.equals(RESULT_SUCCUESS)) {
                return 0;
            }

            String cookies = AbsHandler.getJsonString(json, "cookies");
            String token = AbsHandler.getJsonString(json, "token");
            // Only userId is normalised: both empty and the literal text "null" become "", while
            // the other fields are stored as read.
            String userId = replaceNull(AbsHandler.getJsonString(json, "userId"));
            String extra = AbsHandler.getJsonString(json, "extra");
            String msg = AbsHandler.getJsonString(json, "msg");
            String siteConfig = AbsHandler.getJsonString(json, "siteConfig");
            String username = AbsHandler.getJsonString(json, "username");

            LoginInfoEntity loginInfoEntity = new LoginInfoEntity();
            loginInfoEntity.setCookies(cookies);
            loginInfoEntity.setToken(token);
            loginInfoEntity.setUserId(userId);
            loginInfoEntity.setExtra(extra);
            loginInfoEntity.setMsg(msg);
            loginInfoEntity.setSiteConfig(siteConfig);
            loginInfoEntity.setUsername(username);

            // The entity is saved under KEY_LOGIN_INFO before onLoginSuccess runs, so the stored
            // copy already exists during that callback.
            PreferUtil.getIns().putObject("KEY_LOGIN_INFO", loginInfoEntity);

            ((PagesActivity) context).onLoginSuccess(loginInfoEntity);
        } catch (JSONException e) {
            e.printStackTrace();
            GenseeLog.e(TAG, "loginResp JSONException:" + e);
        }
        return 0;
    }

    /**
     * Examples: "null" gives "", "" gives "", "42" stays "42"; the comparison is case-sensitive,
     * so "NULL" is kept.
     */
    private String replaceNull(String src) {
        if (TextUtils.isEmpty(src)) {
            return "";
        }

        if (src.equals("null")) {
            return "";
        }
        return src;
    }

    /**
     * 退出相应
     *
     * @param param 参数
     * @return 始终返回0
     */
    public int logoutResp(String param) {
        try {
            JSONObject json = new JSONObject(param);
            String exitTo = AbsHandler.getJsonString(json, "exitTo");
            ((PagesActivity) context).onLogoutResp(exitTo);

        } catch (JSONException e) {
            e.printStackTrace();
            GenseeLog.e(TAG, "loginResp JSONException:" + e);
        }
        return 0;
    }

    /**
     * 播放直播
     *
     * @param jsonParam 参数json
     * @return 0 正常，1 异常
     */
    public int playLive(final String jsonParam) {
        GenseeLog.i(TAG, "playLive");
        System.err.println("GSEClassApi,playLive");

        try {
            final PlayParams params = parsePlayParam(jsonParam);

            if (params != null) {
                // Live and on-demand both call the same startLive; only this play_type value
                // distinguishes them.
                params.setPlay_type("live");
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GSLive.getIns().startLive(context, params);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }

        return 0;
    }

    /**
     * The fallback order is the supplied nickname, then the logged-in username, then "eSchool_"
     * plus six random digits, e.g. "eSchool_048213". Digits are appended one at a time, so leading
     * zeros are kept.
     */
    private String generateNickName(String oldName) {
        if (!TextUtils.isEmpty(oldName)) {
            return oldName;
        }

        LoginInfoEntity loginInfoEntity = ((PagesActivity) context).getLoginInfoEntity();
        if (loginInfoEntity != null && !TextUtils.isEmpty(loginInfoEntity.getUsername())) {
            return loginInfoEntity.getUsername();
        }

        StringBuilder sb = new StringBuilder();
        Random r = new Random();
        for (int i = 0; i < 6; i++) {
            sb.append(r.nextInt(10));
        }

        return "eSchool_" + sb;
    }

    /**
     * 播放点播
     *
     * @param jsonParam 参数json
     * @return 始终返回0
     */
    public int playVod(final String jsonParam) {
        GenseeLog.i(TAG, "playVod");
        System.err.println("GSEClassApi,playVod");

        // Unlike playLive there is no try here, so a failed cast propagates to invoke's caller.
        final PlayParams params = parsePlayParam(jsonParam);
        if (params != null) {
            params.setPlay_type("vod");
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GSLive.getIns().startLive(context, params);
                }
            });
        }
        return 0;
    }

    /**
     * The raw, unparsed JSON string goes to onGotoPay on a fresh background thread, not the UI
     * thread.
     */
    private void onPay(final String param) {
        GenseeLog.i(TAG, "onPay() called with: param = [" + param + "]");

        new Thread(new Runnable() {
            @Override
            public void run() {
                GSLive.getIns().onGotoPay(context,param);
            }
        }).start();

    }


    /**
     * Ignores the command's JSON entirely.
     */
    private void onSendErrorMsg() {
        GenseeLog.i(TAG, "onSendErrorMsg() called");
        ((PagesActivity) context).onSendErrorMsg();
    }

    /**
     * 得到拓展信息
     *
     * @return 固定返回 "test"
     */
    public String getExtra() {
        GenseeLog.d(TAG, "getExtra " + "test");
        return "test";
    }

    @JavascriptInterface
    @Override
    public String invoke(String jsonPram) {
        GenseeLog.i(TAG, "invoke methed");
        JSONObject jsonObject = AbsHandler.converToJson(jsonPram);

        if (jsonObject == null) {
            GenseeLog.e(TAG, "invoke param:" + jsonPram);
            return "0";
        }

        // For example {"cmd":3,"domain":...} routes to playLive; values outside 1 to 6 are only
        // logged.
        int cmd = AbsHandler.getJsonInt(jsonObject, "cmd");

        switch (cmd) {
            case 1:
                loginResp(jsonPram);
                break;

            case 2:
                logoutResp(jsonPram);
                break;

            case 3:
                playLive(jsonPram);
                break;

            case 4:
                playVod(jsonPram);
                break;

            case 5:
                onPay(jsonPram);
                break;

            case 6:
                onSendErrorMsg();
                break;

            default:
                GenseeLog.w(TAG, "cmd is invoke param:" + jsonPram);
                break;
        }

        return "0";
    }

    private String ivokeWithParam(String mehontName, String param) {
        try {
            @SuppressWarnings("rawtypes")
            Class cls = Class.forName("com.gensee.eclass.PagesActivity");
            Method mehtod = cls.getDeclaredMethod(mehontName, String.class);
            mehtod.setAccessible(true);
            mehtod.invoke(context, param);
            return "1";
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * Returns null only when a JSONException occurs. Building the nickname here may query the
     * activity's login info, so this also depends on the PagesActivity cast.
     */
    private PlayParams parsePlayParam(String jsonParam) {
        PlayParams playParams = null;
        try {
            JSONObject json = new JSONObject(jsonParam);
            String serviceType = AbsHandler.getJsonString(json, "serviceType");
            String nickName = generateNickName(AbsHandler.getJsonString(json, "nickname"));
            String domain = AbsHandler.getJsonString(json, "domain");
            String number =AbsHandler.getJsonString(json, "number");
            String joinPwd = AbsHandler.getJsonString(json, "password");
            String k = AbsHandler.getJsonString(json, "k");
            long userId  =AbsHandler.getJsonLong(json, "userId");
            String loginAccount = AbsHandler.getJsonString(json, "loginAccout");
            String loginPwd =AbsHandler.getJsonString(json, "loginPwd");

            playParams = new PlayParams();
            playParams.setDomain(domain);
            playParams.setNumber(number);

            // The type defaults to TRAINING; only the exact text "webcast" selects WEBCAST, so
            // "Webcast" still gives TRAINING.
            ServiceType type = ServiceType.TRAINING;
            if (!TextUtils.isEmpty(serviceType) && serviceType.equals("webcast")) {
                type = ServiceType.WEBCAST;
            }
            playParams.setServiceType(type);

            playParams.setNickName(nickName);

            // Only the join password is defaulted to "" when null; the other values are passed on
            // as read.
            if (joinPwd == null) {
                joinPwd = "";
            }
            playParams.setJoinPwd(joinPwd);

            playParams.setK(k);

            playParams.setUserId(userId);
            playParams.setLoginAccount(loginAccount);
            playParams.setLoginPwd(loginPwd);
            return playParams;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return  playParams;
    }
}
