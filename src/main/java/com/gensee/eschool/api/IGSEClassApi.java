/*
 * Declares a single string-in, string-out invoke method plus JavaScript alias and callback
 * constants.
 */
package com.gensee.eschool.api;

public interface IGSEClassApi {
    public static final String JS_ALIAS = "GSEClassApi";

    /**
     * 回调 JS 的支付结果方法
     */
    public static final String JAVA_CALL_JS_METHOD_ON_PAY_RESP = "javascript:onPayResp";

    public String invoke(String param);
}
