/*
 * Chat module's access to the player: its own user info, public and private sending, and text
 * filtering.
 */
package com.gensee.player;

import com.gensee.entity.ChatMsg;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;

/**
 * 聊天模块访问接口
 */
public interface IPlayerChat {

    UserInfo getSelfInfo();

    boolean chatToPublic(ChatMsg msg, OnTaskRet onTaskRet);

    boolean chatToPersion(ChatMsg msg, OnTaskRet onTaskRet);

    String textFilter(String content);
}
