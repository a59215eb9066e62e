// Stand-in for the maker's agent configuration library, which cannot be had: makes the pool behind the global agent scheduler.
package com.fenvetra.ee.agent.configuration.impl;

import com.fenvetra.ee.util.javaspecific.scheduler.AgentExecutorFactory;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class AgentSchedulerThreadPoolExecutorFactory {

    private final AgentExecutorFactory executorFactory;

    public AgentSchedulerThreadPoolExecutorFactory(AgentExecutorFactory executorFactory) {
        this.executorFactory = executorFactory;
    }

    /**
     * The pool's threads are daemons named threadName-1, threadName-2...
     */
    IAgentScheduledExecutorService newScheduledThreadPool(int corePoolSize, final String threadName, ILogger logger) {
        final AtomicInteger count = new AtomicInteger();
        ThreadFactory threadFactory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, threadName + "-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        };
        return executorFactory.newScheduledThreadPool(corePoolSize, threadFactory, logger);
    }
}
