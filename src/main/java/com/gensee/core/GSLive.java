/*
 * Shared single instance that opens the live or on-demand player screen, reads and sets the
 * player's current IDC, and handles in-app payment. onGotoPay parses a JSON order and saves its id
 * and the calling context. It then either runs an Alipay payment and reports the status through
 * onPayResp, or builds a signed WeChat PayReq and hands it to the WeChat app. onPayResp packs
 * payment type, order id and result code into JSON and passes it to the saved context when that is
 * a PagesActivity. WX_sign and getMessageDigest produce the uppercase MD5 signature, and md5 is a
 * separate lowercase hex helper.
 */
package com.gensee.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.gensee.entity.PlayParams;
import com.gensee.holder.chat.ExpressionResource;
import com.gensee.ui.LiveActivity;
import com.gensee.ui.PagesActivity;
import com.gensee.ui.VodActivity;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.PayResult;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GSLive {
    public static final String PAY_TYPE_ALIPAY = "1";
    public static final String PAY_TYPE_WEIXIN = "2";

    /**
     * Id of the order last passed to onGotoPay, read back by onPayResp and getOrderId; each
     * onGotoPay call overwrites it.
     */
    private String orderId;

    public String getOrderId() {
        return orderId;
    }
    public static final String APP_KEY_WX = "YOUR_WX_APP_ID";
    /**
     * Created on the first WeChat payment and reused by later ones; null until then.
     */
    private IWXAPI wxApi;

    public IWXAPI getWxApi() {
        return wxApi;
    }

    private static final String TAG = "GSLive";

    /**
     * Context of the latest onGotoPay call; onPayResp delivers results only when it is a
     * PagesActivity.
     */
    private Context context;

    private static GSLive ins;

    /**
     * Creates the instance on first use; the second null check inside the lock stops two threads
     * that both passed the first check from each creating one.
     */
    public static GSLive getIns() {
        if (ins == null) {
            synchronized (GSLive.class) {
                if (ins == null) {
                    ins = new GSLive();
                }
            }
        }
        return ins;
    }

    private GSLive() {
    }

    public void startLive(Context context, PlayParams params) {
        ExpressionResource.initExpressionResource(context);
        Intent intent = new Intent();
        // The params travel to the player screen as the GS_INIT_PARAM extra, so PlayParams must be
        // a type an Intent can carry.
        intent.putExtra("GS_INIT_PARAM", params);
        // 直播类型
        if (params.getPlay_type().equals("live")) {
            // Only the exact, case-sensitive value "live" opens the live screen; any other value,
            // including "", opens on-demand playback.
            intent.setClass(context, LiveActivity.class);
        } else { // 点播类型
            intent.setClass(context, VodActivity.class);
        }
        context.startActivity(intent);
    }

    /**
     * 获取当前 IDC
     *
     * @return 当前 IDC 标识
     */
    public String roomIDCGetCurrent() {
        return PlayerLive.getIns().getmPlayer().getCurIdc();
    }

    /**
     * 设置当前 IDC
     *
     * @param roomId IDC 标识
     */
    public void roomIDCSetCurrent(String roomId) {
        PlayerLive.getIns().getmPlayer().setIdcId(roomId, null);
    }


    public void onGotoPay(Context context, String data) {
        // Saved so that onPayResp can route the result back to this screen later.
        this.context = context;
        // Starts as "" so the failure report in the catch block still has a payType when the JSON
        // itself is malformed.
        String payType = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            // optString yields "" for missing keys, so an order without a payType matches neither
            // branch and nothing happens.
            orderId = jsonObject.optString("id");
            payType = jsonObject.optString("payType");
            String orderInfo = jsonObject.optString("orderInfo");
            if (payType.equals(PAY_TYPE_ALIPAY)) {
                // 支付宝支付
                PayTask alipay = new PayTask(((Activity) context));
                GenseeLog.i(TAG, "alipay orderInfo:" + orderInfo);
                // The context must be an Activity, or the cast above throws ClassCastException.
                Map<String, String> payResult = alipay.payV2(orderInfo, true);
                GenseeLog.i(TAG, "alipay.payV2 result:" + payResult);
                PayResult aliPayResult = new PayResult(payResult);
                aliPayResult.getResult();
                String resultStatus = aliPayResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 支付成功
                    GenseeLog.i(TAG, "alipay result 9000, success!");
                } else {
                    // 支付失败
                    GenseeLog.w(TAG, "alipay result resultStatus:" + resultStatus + ", fail!");
                }
                // Success and failure are both reported with the raw resultStatus; the branch
                // above only logs them.
                onPayResp(payType, resultStatus);
            } else if (payType.equals(PAY_TYPE_WEIXIN)) {
                // 微信支付
                if (wxApi == null) {
                    // 这里不需要 appId
                    wxApi = WXAPIFactory.createWXAPI(context, null);
                }
                // When the WeChat app is not installed, nothing is sent and no result is reported.
                boolean isInstall = wxApi.isWXAppInstalled();
                if (isInstall) {
                    // The app id is registered before every send because the API object was
                    // created without one.
                    boolean registerResult = wxApi.registerApp(APP_KEY_WX);
                    GenseeLog.i(TAG, "registerResult:" + registerResult);
                    // orderInfo is itself a JSON string holding the prepaid order fields; if it is
                    // malformed, the catch block reports "9999".
                    JSONObject data1 = new JSONObject(orderInfo);
                    PayReq request = new PayReq();
                    request.appId = APP_KEY_WX;
                    request.partnerId = data1.optString("partnerid");
                    request.prepayId = data1.optString("prepayid");
                    request.nonceStr = data1.optString("noncestr");
                    request.timeStamp = data1.optString("timestamp");
                    request.packageValue = data1.optString("package");
                    // 根据请求原始数据订制 request 的 sign
                    request.sign = WX_sign(request.prepayId, request.nonceStr, request.partnerId, request.timeStamp);
                    GenseeLog.i(TAG, "req.sign:" + request.sign);
                    // sendReq only hands the request to the WeChat app; no shown code calls
                    // onPayResp on this path.
                    boolean sendResult = wxApi.sendReq(request);
                    GenseeLog.i(TAG, "sendResult:" + sendResult);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            GenseeLog.e(TAG, e.getMessage());
            // Any JSON error, in the order or in the WeChat orderInfo, is reported with result
            // code "9999".
            onPayResp(payType, "9999");
        }
    }

    public void onPayResp(String payType, String resultCode) {
        GenseeLog.i(TAG, "onPayResp() called with: payType = [" + payType + "], resultCode = [" + resultCode + "]], orderId = [" + orderId + "]");
        JSONObject jsonObject = new JSONObject();
        // If a put fails, data stays "" and that empty string is still delivered.
        String data = "";
        try {
            jsonObject.put("payType", payType);
            jsonObject.put("orderId", orderId);
            jsonObject.put("resultCode", resultCode);
            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A null context, or one that is not a PagesActivity, drops the result without notice.
        if (context instanceof PagesActivity) {
            ((PagesActivity) context).onPayResp(data);
        }
    }


    public String WX_sign(String prepayId, String nonceStr, String partnerId, String timeStamp) {
        // 空值以及 sign、key 不参与签名
        SortedMap<String, Object> parameters = new TreeMap<String, Object>();
        // TreeMap keeps keys in ascending order, so pairs are appended as appid, noncestr,
        // package, partnerid, prepayid, timestamp.
        parameters.put("appid", APP_KEY_WX);
        parameters.put("partnerid", partnerId);
        parameters.put("prepayid", prepayId);
        parameters.put("package", "Sign=WXPay");
        parameters.put("noncestr", nonceStr);
        parameters.put("timestamp", timeStamp);
        StringBuffer buffer = new StringBuffer();
        Set<Map.Entry<String, Object>> set = parameters.entrySet();
        Iterator<Map.Entry<String, Object>> iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            String key = entry.getKey();
            Object value = entry.getValue();
            // A null or empty field, such as a missing noncestr read as "", is left out; "sign"
            // and "key" are never put in this map but are filtered as well.
            if (value == null || "".equals(value) || "sign".equals(key) || "key".equals(key)) {
                continue;
            }
            // Each kept pair ends with &, so with noncestr n and timestamp t the text reads
            // appid=…&noncestr=n&package=Sign=WXPay&…&timestamp=t&, ready for the key pair.
            buffer.append(key + "=" + value + "&");
        }
        // 日志中不输出 key
        GenseeLog.i(TAG, "sign before:" + buffer.toString());
        buffer.append("key=" + APP_KEY_WX);// key 参与签名计算
        // The default-charset bytes are hashed, and the lowercase hex from getMessageDigest is
        // uppercased.
        return getMessageDigest(buffer.toString().getBytes()).toUpperCase();
    }

    /**
     * Returns "" for null or empty input and when MD5 is unavailable; otherwise it returns 32
     * lowercase hex digits.
     */
    public static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                String temp = Integer.toHexString(b & 0xff);
                // toHexString drops leading zeros, so byte 0x0f gives "f", which is padded to "0f"
                // to keep two digits per byte.
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Returns the lowercase hex of the MD5 of buffer, or null if any exception occurs.
     */
    public static final String getMessageDigest(byte[] buffer) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(buffer);
            byte[] md = mdTemp.digest();
            int j = md.length;
            // Two hex characters per digest byte, so 16 bytes give 32 characters.
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte is sign-extended to int, so the mask after >>> 4 is needed: for 0xA3
                // (-93) it yields 0xA, then the low nibble gives 0x3, writing "a3".
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            return null;
        }
    }
}
