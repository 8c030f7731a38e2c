/*
 * Q&A module's access to the player: its own user info, asking a question and seconding one.
 */
package com.gensee.player;

import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;

/**
 * 问答模块访问接口
 */
public interface IPlayerQA {

    UserInfo getSelfInfo();

    boolean question(String questionId, String question);

    boolean sameQuestion(String questionId, OnTaskRet onTaskRet);
}
