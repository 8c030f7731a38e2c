/*
 * Builds a reward order from a Reward and the login result and posts it as a form body to the
 * site's pay address. The caller's StringRes gets the raw reply. The boolean result tells the
 * caller whether a request went out at all. Each value is URL-encoded as UTF-8 and joined as
 * key=value pairs separated by '&'.
 */
package com.gensee.net;

import com.gensee.entity.LoginResEntity;
import com.gensee.entity.Reward;
import com.gensee.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 打赏下单：把订单提交到站点的支付地址，应答 {rc, errmsg, response:{orderinfo}}
 */
public class RewardAction extends AbsHttpAction {

    public RewardAction() {
        super(null);
    }

    /**
     * @return false when the site has no pay address, so no request was sent
     */
    public boolean reward(Reward reward, LoginResEntity entity, StringRes response) {
        // The target address comes from the login result, so a login that returned no pay address
        // makes rewarding impossible; both a null reward and an empty address return false before
        // anything is sent.
        String url = entity.getPayNotifyUrl();
        if (reward == null || StringUtil.isEmpty(url)) {
            return false;
        }
        StringBuilder param = new StringBuilder();
        append(param, "siteId", String.valueOf(entity.getSiteId()));
        append(param, "confId", entity.getWebcastId());
        append(param, "userId", String.valueOf(entity.getUserId()));
        append(param, "nickName", entity.getNickName());
        append(param, "money", String.valueOf(reward.getMoney()));
        append(param, "comment", reward.getComment());
        append(param, "desc", reward.getDesc());
        // The payment type is fixed here and does not come from the Reward.
        append(param, "payType", "alipay");
        doPostRequest(url, param.toString(), response);
        return true;
    }

    /**
     * Adds one form pair, putting '&' before every pair except the first. A null value is sent as
     * an empty value, so "comment" with null becomes "comment=".
     */
    private static void append(StringBuilder param, String key, String value) {
        if (param.length() > 0) {
            param.append('&');
        }
        try {
            param.append(key).append('=').append(URLEncoder.encode(value == null ? "" : value, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            param.append(value);
        }
    }
}
