// Stand-in for the maker's utility library, which cannot be had: creates the agent's schedulers.
package com.fenvetra.ee.util.javaspecific.scheduler;

import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

public class ExecutorFactory {

    private ExecutorFactory() {
    }

    public static IAgentScheduledExecutorService newScheduledThreadPool(int corePoolSize, ThreadFactory threadFactory, ILogger logger) {
        return new AgentScheduledExecutorService(new ScheduledThreadPoolExecutor(corePoolSize, threadFactory), logger);
    }
}
