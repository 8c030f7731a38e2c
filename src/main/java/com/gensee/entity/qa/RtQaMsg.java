/*
 * Holds one real-time question-and-answer message: when the message arrived, the question's id,
 * time, asker name, asker numeric id and text, and the answerer, answer id, answer time and answer
 * text, plus an integer read flag. It is a plain mutable bean, with one getter and setter per
 * field and no validation, defaults or shared state. Callers fill it field by field, and toString
 * renders the question and answer fields on one line for logging.
 */
package com.gensee.entity.qa;

public class RtQaMsg {
    /**
     * Message, question and answer times are three independent longs; the code never derives one
     * from another.
     */
    private long timestamp; // 消息时间戳
	
    private String questId; // 提问的id
    private long questTimgstamp; // 提问的时间戳

    private String questOwnerName; // 提问者，用户名
    /**
     * The asker id is a long, while question and answer ids are Strings, so they cannot be
     * compared directly.
     */
    private long questOwnerId; // 提问者，用户id（UID）

    private String question; // 提问内容

    /**
     * The answerer is only a String name; unlike the asker, there is no numeric id field for the
     * answerer.
     */
    private String answerOwner; // 回答者
    private String answerId; // 回答的id
    private long answerTimestamp; // 回答时间

    private String answer; // 回答的内容
    
    /**
     * Stored as a raw int; the shown code defines no named values or range for it.
     */
    private int readFlag;  // 标识消息是否已读

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getQuestId() {
        return questId;
    }

    public void setQuestId(String questId) {
        this.questId = questId;
    }

    public long getQuestTimgstamp() {
        return questTimgstamp;
    }

    public void setQuestTimgstamp(long questTimgstamp) {
        this.questTimgstamp = questTimgstamp;
    }

    public String getQuestOwnerName() {
        return questOwnerName;
    }

    public void setQuestOwnerName(String questOwnerName) {
        this.questOwnerName = questOwnerName;
    }

    public long getQuestOwnerId() {
        return questOwnerId;
    }

    public void setQuestOwnerId(long questOwnerId) {
        this.questOwnerId = questOwnerId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswerOwner() {
        return answerOwner;
    }

    public void setAnswerOwner(String answerOwner) {
        this.answerOwner = answerOwner;
    }

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public long getAnswerTimestamp() {
        return answerTimestamp;
    }

    public void setAnswerTimestamp(long answerTimestamp) {
        this.answerTimestamp = answerTimestamp;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(int readFlag) {
        this.readFlag = readFlag;
    }

    /**
     * Concatenates the fields as name=value pairs in declaration order; a null String field prints
     * as the text null.
     */
    @Override
    public String toString() {
        return "RtQaMsg [timestamp=" + timestamp + ", questId=" + questId + ", questTimgstamp=" + questTimgstamp
                + ", questOwnerName=" + questOwnerName + ", questOwnerId=" + questOwnerId + ", question=" + question
                + ", answerOwner=" + answerOwner + ", answerId=" + answerId + ", answerTimestamp=" + answerTimestamp
                + ", answer=" + answer + "]";
    }

}
