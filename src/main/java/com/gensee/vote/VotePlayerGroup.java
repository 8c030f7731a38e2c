/*
 * Holds one vote's id, title, type, questions and state flags. The force flag and question list
 * are fixed when it is built, while the result flag, site id and conference id are set later.
 * haveAnswer and haveAllAnswer fold each question's own haveAnswer over m_questions.
 */
package com.gensee.vote;

import java.io.Serializable;
import java.util.List;

/**
 * 一次投票（问卷或答题卡），voteType 为 "publish_card"/"publish_cardresult" 时是答题卡
 */
public class VotePlayerGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    private String m_strId;
    private String m_strText;
    private String voteType;
    /**
     * The list passed to the constructor is kept as it is, not copied.
     */
    private List<VotePlayerQuestion> m_questions;
    /** 强制投票：每题都要作答 */
    private boolean m_bForce;
    /** 已截止 */
    private boolean m_bDeadline;
    /** 已发布结果 */
    private boolean m_bPublishResult;
    private String siteId;
    private String confId;

    /**
     * The deadline and result flags start false.
     */
    public VotePlayerGroup(String id, String text, String voteType, boolean force, List<VotePlayerQuestion> questions) {
        m_strId = id;
        m_strText = text;
        this.voteType = voteType;
        m_bForce = force;
        m_questions = questions;
    }

    public String getM_strId() {
        return m_strId;
    }

    public String getM_strText() {
        return m_strText;
    }

    public String getVoteType() {
        return voteType;
    }

    public void setVoteType(String voteType) {
        this.voteType = voteType;
    }

    public List<VotePlayerQuestion> getM_questions() {
        return m_questions;
    }

    public boolean isM_bForce() {
        return m_bForce;
    }

    public boolean isM_bDeadline() {
        return m_bDeadline;
    }

    public boolean isM_bPublishResult() {
        return m_bPublishResult;
    }

    public void setM_bPublishResult(boolean publishResult) {
        m_bPublishResult = publishResult;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getConfId() {
        return confId;
    }

    public void setConfId(String confId) {
        this.confId = confId;
    }

    /** 至少答了一题 */
    public boolean haveAnswer() {
        // Stops at the first answered question; an empty list gives false.
        for (VotePlayerQuestion question : m_questions) {
            if (question.haveAnswer()) {
                return true;
            }
        }
        return false;
    }

    /** 每题都答了 */
    public boolean haveAllAnswer() {
        // Stops at the first unanswered question, so [answered, unanswered] gives false. An empty
        // list gives true.
        for (VotePlayerQuestion question : m_questions) {
            if (!question.haveAnswer()) {
                return false;
            }
        }
        return true;
    }
}
