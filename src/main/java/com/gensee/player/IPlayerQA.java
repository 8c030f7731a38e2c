package com.gensee.player;

import com.gensee.taskret.OnTaskRet;

/**
 * 问答模块访问接口
 */
public interface IPlayerQA {

    boolean question(String questionId, String question);

    boolean sameQuestion(String questionId, OnTaskRet onTaskRet);
}
