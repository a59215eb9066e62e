/*
 * Supplies a scheduled executor with one core thread, naming its threads system-thread-0,
 * system-thread-1 and so on. Guava's exiting wrapper makes those threads daemons and adds a
 * shutdown hook, so the JVM can exit without an explicit shutdown. Each get call builds a new
 * pool.
 */
package com.appdynamics.agent.sim.scheduling;

import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.inject.Provider;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Provides a thread pool for scheduling system tasks.
 */
class SystemSchedulerProvider implements Provider<ScheduledExecutorService> {

    private static final int CORE_POOL_SIZE = 1;

    /**
     * One second, in milliseconds, is the longest the shutdown hook waits for pending tasks.
     */
    private static final long SHUTDOWN_TIMEOUT = 1 * 1000L;

    @Override
    public ScheduledExecutorService get() {

        //Make a thread pool executor
        ScheduledThreadPoolExecutor scheduledThreadPoolExecutor =
                new ScheduledThreadPoolExecutor(CORE_POOL_SIZE, new ThreadFactoryBuilder().setNameFormat("system-thread-%d").build());

        return MoreExecutors.getExitingScheduledExecutorService(scheduledThreadPoolExecutor, SHUTDOWN_TIMEOUT, TimeUnit.MILLISECONDS);
    }
}
