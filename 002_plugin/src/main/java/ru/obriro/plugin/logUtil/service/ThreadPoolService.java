/*
 * A shared fixed pool of ten threads with a queue of 1024 tasks, used for HTTP sends and for
 * project-type waits. When every thread is busy and the queue is full, execute throws
 * RejectedExecutionException.
 */
package ru.obriro.plugin.logUtil.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolService {
    private static final ExecutorService es = new ThreadPoolExecutor(10, 10,
            0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(1024));

    public static ExecutorService getExecutorService() {
        return es;
    }
}
