/*
 * Pairs a user name with that user's accumulated tip total. The constructor sets both values, and
 * setters allow either to be replaced later.
 */
package com.gensee.entity;

/**
 * 打赏的用户
 */
public class TipUserInfo {
    private String userName;// 用户名
    /**
     * Stored as a double, so fractional tip amounts are kept.
     */
    private double totalTips;// 总打赏值

    public TipUserInfo(String userName, double totalTips) {
        this.userName = userName;
        this.totalTips = totalTips;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public double getTotalTips() {
        return totalTips;
    }

    public void setTotalTips(double totalTips) {
        this.totalTips = totalTips;
    }
}
