/*
 * Empty serializable root for message types; EmsMsg extends it.
 */
package com.gensee.entity;

import java.io.Serializable;

/**
 * 消息基类
 */
public abstract class BaseMsg implements Serializable {

    private static final long serialVersionUID = 1L;
}
