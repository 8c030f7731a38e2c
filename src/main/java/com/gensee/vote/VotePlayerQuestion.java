/*
 * One vote question with its options, a free-text answer and a result count; haveAnswer uses the
 * type to decide whether the text or the option choices count as an answer.
 */
package com.gensee.vote;

import java.io.Serializable;
import java.util.List;

/**
 * 投票题目，类型为 "single"、"multi" 或 "text"
 */
public class VotePlayerQuestion implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * haveAnswer compares this against "text" only; any other value is handled as a choice
     * question.
     */
    private String m_strType;
    private String m_strText;
    private List<VotePlayerAnswer> m_answers;
    /** 文本题的回答 */
    private String m_strAnwser;
    /** 作答人数（结果发布时有值） */
    private int total;

    public VotePlayerQuestion(String type, String text, List<VotePlayerAnswer> answers) {
        m_strType = type;
        m_strText = text;
        m_answers = answers;
    }

    public String getM_strType() {
        return m_strType;
    }

    public String getM_strText() {
        return m_strText;
    }

    public List<VotePlayerAnswer> getM_answers() {
        return m_answers;
    }

    public String getM_strAnwser() {
        return m_strAnwser;
    }

    public void setM_strAnwser(String answer) {
        m_strAnwser = answer;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * 文本题有非空回答，选择题至少选了一项
     */
    public boolean haveAnswer() {
        // The match is case-sensitive, and an answer of only spaces trims to empty, so "  " gives
        // false.
        if ("text".equals(m_strType)) {
            return m_strAnwser != null && m_strAnwser.trim().length() > 0;
        }
        // Any type other than "text", null included, checks the options; an empty option list
        // gives false.
        for (VotePlayerAnswer answer : m_answers) {
            if (answer.isM_bChoose()) {
                return true;
            }
        }
        return false;
    }
}
