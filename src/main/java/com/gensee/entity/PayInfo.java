/*
 * Represents a payment reply, built from either a JSON response string or a bare result code. The
 * constructor is private, so callers must go through one of the two static build methods. The JSON
 * path reads the code and message from the top level and the order info from a nested "response"
 * object.
 */
package com.gensee.entity;

import com.gensee.net.AbsHandler;

import org.json.JSONObject;

public class PayInfo {
    private int rc;
    private String msg;
    private String orderInfo;

    private PayInfo() {

    }

    public int getRc() {
        return rc;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    /**
     * Returns null when the input is null or AbsHandler cannot parse it into an object. The code
     * comes from "rc" and the message from "errmsg". The order info is set only when a "response"
     * object exists, so it stays null otherwise.
     */
    public static PayInfo build(String json) {
        if (null == json) {
            return null;
        }

        JSONObject jsonObj = AbsHandler.converToJson(json);
        if (null == jsonObj) {
            return null;
        }

        PayInfo settingInfo = new PayInfo();
        settingInfo.setRc(AbsHandler.getJsonInt(jsonObj, "rc"));
        settingInfo.setMsg(AbsHandler.getJsonString(jsonObj, "errmsg"));

        JSONObject orderJson = AbsHandler.getJSONObj(jsonObj, "response");
        if (null != orderJson) {
            settingInfo.setOrderInfo(AbsHandler.getJsonString(orderJson, "orderinfo"));
        }
        return settingInfo;
    }

    /**
     * Sets only the result code, leaving the message and order info null.
     */
    public static PayInfo build(int rc) {
        PayInfo settingInfo = new PayInfo();
        settingInfo.setRc(rc);
        return settingInfo;
    }

    @Override
    public String toString() {
        return "RewordInfo [rc=" + rc + ", msg=" + msg + ", orderInfo=" + orderInfo + "]";
    }
}
