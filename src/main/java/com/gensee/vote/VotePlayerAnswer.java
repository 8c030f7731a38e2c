/*
 * A serializable vote option whose text and correctness are fixed when it is built, while the
 * choice flag and count are set later.
 */
package com.gensee.vote;

import java.io.Serializable;

/**
 * 投票选项
 */
public class VotePlayerAnswer implements Serializable {
    private static final long serialVersionUID = 1L;

    private String m_strText;
    /** 是否正确答案 */
    private boolean m_bCorrect;
    /** 本人是否选中 */
    private boolean m_bChoose;
    /** 选择这一项的人数（结果发布时有值） */
    private int total;

    /**
     * The choice flag starts false and the count 0.
     */
    public VotePlayerAnswer(String text, boolean correct) {
        m_strText = text;
        m_bCorrect = correct;
    }

    public String getM_strText() {
        return m_strText;
    }

    public boolean isM_bCorrect() {
        return m_bCorrect;
    }

    /**
     * VotePlayerQuestion.haveAnswer reads this flag to decide whether a choice question has been
     * answered.
     */
    public boolean isM_bChoose() {
        return m_bChoose;
    }

    public void setM_bChoose(boolean choose) {
        m_bChoose = choose;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
