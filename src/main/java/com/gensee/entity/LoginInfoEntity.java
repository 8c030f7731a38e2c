/*
 * Login response that extends the HTTP and server result fields with cookies, token, user id,
 * extra data, message, site config and username. Of these added fields, only username can be read
 * back through this class; the rest have setters only.
 */
package com.gensee.entity;

/**
 * 登录返回信息
 */
public class LoginInfoEntity extends BaseEntity {
    private static final long serialVersionUID = 1L;

    private String cookies;
    private String token;
    /**
     * This user id is a String here, unlike the long user ids in InitParam and LoginResEntity.
     */
    private String userId;
    private String extra;
    private String msg;
    private String siteConfig;
    private String username;

    public void setCookies(String cookies) {
        this.cookies = cookies;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSiteConfig(String siteConfig) {
        this.siteConfig = siteConfig;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
