package com.gensee.entity.chat;

/**
 * 公聊消息
 */
public class PublicMessage extends AbsChatMessage {
}
