/*
 * Mutable record for a tip or red-packet broadcast. It holds the message type, id, amount and
 * running total, time, sender id and name, receiver id and name, comment, red-packet type, step
 * and duration. Only msgType, total and name have getters; the other fields are set here and read
 * back only through toString, which prints every field for logging.
 */
package com.gensee.entity;

/**
 * 房间广播的打赏/红包消息
 */
public class RewardResult {
    private String msgType;
    private String id;
    /**
     * amount and total are long, unlike the int money in Reward.
     */
    private long amount;
    private long total;
    private long time;
    private long userId;
    private String name;
    private long receiverId;
    private String receiver;
    private String comment;
    /**
     * Stored as a byte, so only values from -128 to 127 fit.
     */
    private byte hongbaoType;
    private String step;
    private int duration;

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReceiverId(long receiverId) {
        this.receiverId = receiverId;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setHongbaoType(byte hongbaoType) {
        this.hongbaoType = hongbaoType;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        // String concatenation prints null strings as "null", and hongbaoType appears as a decimal
        // number.
        return "RewardResult [msgType=" + msgType + ", id=" + id + ", amount=" + amount + ", total=" + total
                + ", time=" + time + ", userId=" + userId + ", name=" + name + ", receiverId=" + receiverId
                + ", receiver=" + receiver + ", comment=" + comment + ", hongbaoType=" + hongbaoType
                + ", step=" + step + ", duration=" + duration + "]";
    }
}
