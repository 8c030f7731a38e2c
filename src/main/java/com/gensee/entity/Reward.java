/*
 * Mutable record of one tip: the amount in cents as an int, the user's comment and a description,
 * each set through its own setter.
 */
package com.gensee.entity;

/**
 * 一次打赏：金额（分）、留言、描述
 */
public class Reward {
    /**
     * In cents, so 1050 stands for 10.50.
     */
    private int money;
    private String comment;
    private String desc;

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
