package com.gensee.entity.chat;

/**
 * 系统消息
 */
public class SysMessage extends AbsChatMessage {
}
