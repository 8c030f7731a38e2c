/*
 * Serializable result holder that pairs the HTTP status code with the server's own code and
 * message. The login result classes add their own fields on top of it.
 */
package com.gensee.entity;

import java.io.Serializable;

/**
 * 接口返回的基础数据：http状态码与服务器的code/message
 */
public class BaseEntity implements Serializable {
    /**
     * A fixed serialization version, so serialized instances stay readable as long as the field
     * changes remain compatible.
     */
    private static final long serialVersionUID = 1L;

    private int httpResultcode;
    private int code;
    private String message;

    public int getHttpResultcode() {
        return httpResultcode;
    }

    public void setHttpResultcode(int httpResultcode) {
        this.httpResultcode = httpResultcode;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
