/*
 * Shared cached thread pool: each task reuses an idle thread or gets a new one, with no upper
 * limit on the thread count.
 */
package com.gensee.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池
 */
public class ThreadPool {
    private static ThreadPool ins;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized ThreadPool getInstance() {
        if (ins == null) {
            ins = new ThreadPool();
        }
        return ins;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
