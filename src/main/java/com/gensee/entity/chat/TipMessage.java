package com.gensee.entity.chat;

/**
 * 打赏提示消息
 */
public class TipMessage extends AbsChatMessage {
}
