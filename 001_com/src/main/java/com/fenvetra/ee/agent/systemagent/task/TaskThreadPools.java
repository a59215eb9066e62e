package com.fenvetra.ee.agent.systemagent.task;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pools shared by all tasks. The verifier pool polls the output of forked tasks; its daemon threads
 * do not keep the agent alive.
 */
public final class TaskThreadPools {

    private static final int VERIFIER_POOL_SIZE = 2;

    private static final ScheduledExecutorService VERIFIER_THREAD_POOL =
            Executors.newScheduledThreadPool(VERIFIER_POOL_SIZE, new ThreadFactory() {
                private final AtomicInteger threadNumber = new AtomicInteger(1);

                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "Task-Verifier-" + threadNumber.getAndIncrement());
                    thread.setDaemon(true);
                    return thread;
                }
            });

    private TaskThreadPools() {
    }

    public static ScheduledExecutorService getVerifierThreadPool() {
        return VERIFIER_THREAD_POOL;
    }
}
