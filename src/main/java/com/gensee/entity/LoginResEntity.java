/*
 * Parses the site's login JSON into room, user and server fields, payment and chat flags, and a
 * list of selectable lines. Every field is read with an opt accessor, so a missing key gives 0,
 * false or an empty string instead of an exception. The schedule, speaker and description strings
 * go to setters inherited from LiveInfo. Each element of pingArray that is a JSON object becomes a
 * PingEntity, kept in array order.
 */
package com.gensee.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 站点登录结果：加入直播所需的房间、用户与服务器信息
 */
public class LoginResEntity extends LiveInfo {
    private static final long serialVersionUID = 1L;

    private long siteId;
    private long userId;
    private String nickName;
    private String userData;
    private String webcastId;
    private String webcastSubject;
    private String albServer;
    /** 服务类型，数字串 */
    private String servicetype;
    private boolean httpMode;
    private String audioCodec;
    /**
     * Created here so the constructor can append to it and getPingArray never returns null. The
     * getter hands out this same list, so changes a caller makes to it show up in this object.
     */
    private List<PingEntity> pingArray = new ArrayList<>();
    private String payNotifyUrl;
    private boolean aliPaySupport;
    private boolean wxPaySupport;
    private boolean siteSutChatEnable;
    private String sensitiveWordUrl;

    /**
     * 由站点返回的 JSON 构造，缺少的字段取空值
     */
    public LoginResEntity(JSONObject json) {
        siteId = json.optLong("siteId");
        userId = json.optLong("userId");
        nickName = json.optString("nickName");
        userData = json.optString("userData");
        webcastId = json.optString("webcastId");
        // The JSON key is "subject", not webcastSubject.
        webcastSubject = json.optString("subject");
        albServer = json.optString("albServer");
        servicetype = json.optString("servicetype");
        httpMode = json.optBoolean("httpMode");
        audioCodec = json.optString("audioCodec");
        payNotifyUrl = json.optString("payNotifyUrl");
        // The keys "aliPay" and "wxPay" feed the two support flags; a missing key reads as false.
        aliPaySupport = json.optBoolean("aliPay");
        wxPaySupport = json.optBoolean("wxPay");
        // The JSON key is siteStuChatEnable while the field is siteSutChatEnable; keep the key
        // spelled as it is when renaming the field.
        siteSutChatEnable = json.optBoolean("siteStuChatEnable");
        sensitiveWordUrl = json.optString("sensitiveWordUrl");
        // A missing key passes an empty string to each of these three setters, not null.
        setScheduleInfo(json.optString("scheduleInfo"));
        setSpeakerInfo(json.optString("speakerInfo"));
        setDescription(json.optString("description"));
        JSONArray pings = json.optJSONArray("pingArray");
        // The null check sits in the loop condition, so a missing or non-array pingArray key
        // yields null and the loop adds nothing.
        for (int i = 0; pings != null && i < pings.length(); i++) {
            JSONObject ping = pings.optJSONObject(i);
            // Elements that are not JSON objects, such as a bare number, are skipped instead of
            // being added as empty entries.
            if (ping != null) {
                pingArray.add(new PingEntity(ping.optString("idcId"), ping.optString("description")));
            }
        }
    }

    public long getSiteId() {
        return siteId;
    }

    public long getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserData() {
        return userData;
    }

    public String getWebcastId() {
        return webcastId;
    }

    public String getWebcastSubject() {
        return webcastSubject;
    }

    public String getAlbServer() {
        return albServer;
    }

    public String getServicetype() {
        return servicetype;
    }

    public boolean isHttpMode() {
        return httpMode;
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public List<PingEntity> getPingArray() {
        return pingArray;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public boolean isAliPaySupport() {
        return aliPaySupport;
    }

    public boolean isWxPaySupport() {
        return wxPaySupport;
    }

    public boolean isSiteSutChatEnable() {
        return siteSutChatEnable;
    }

    public String getSensitiveWordUrl() {
        return sensitiveWordUrl;
    }
}
