/*
 * Holds one process-wide executor for ThreadTask jobs, backed by a ThreadPoolExecutor that the
 * holder class creates on the first getTaskExecutor() call.
 */
package com.netease.ntunisdk.musicbox.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
* @Props <font color="purple">线程管理</font>
*/
public class ThreadTaskExecutor {
    private static final int corePoolSize = 1;
    private static final int maxPoolSize = 8;

    public static ThreadTaskExecutor getTaskExecutor() {
        return TaskExecutorHolder.THREAD_TASK_EXECUTOR;
    }

    private final ExecutorService executorService;

    private ThreadTaskExecutor(ExecutorService executorService) {
        this.executorService = executorService;
    }

    public <T> void execute(ThreadTask<T> task) {
        executorService.execute(task);
    }

    private static final class TaskExecutorHolder {
        /**
         * With an unbounded LinkedBlockingQueue the pool never grows past corePoolSize, so
         * submitted tasks run one after another, in submission order, on a single worker thread.
         */
        static final ThreadTaskExecutor THREAD_TASK_EXECUTOR =
                new ThreadTaskExecutor(new ThreadPoolExecutor(corePoolSize, maxPoolSize, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<>()));
    }
}
