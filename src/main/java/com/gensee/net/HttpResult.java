/*
 * Carries one response's HTTP status code and body text to handlers such as NetManager's Resp.
 */
package com.gensee.net;

/**
 * 一次HTTP请求的结果：状态码与响应文本
 */
public class HttpResult {
    private int resultCode;
    private String resultValue;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultValue() {
        return resultValue;
    }

    public void setResultValue(String resultValue) {
        this.resultValue = resultValue;
    }
}
