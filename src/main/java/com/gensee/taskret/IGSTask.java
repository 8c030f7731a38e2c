/*
 * Single-method task contract; the int that doTask returns tells the caller what to do next.
 */
package com.gensee.taskret;

/**
 * 心跳线程执行的任务；返回值告诉心跳线程下一步做什么
 */
public interface IGSTask {
    int doTask();
}
