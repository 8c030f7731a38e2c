package com.gensee.entity;

import com.gensee.entity.qa.RtQaMsg;

/**
 * 点播问答历史的一条问题及其回答（字段同直播问答RtQaMsg）
 */
public class QAMsg extends RtQaMsg {
}
