// Stand-in for the maker's agent configuration library, which cannot be had: holds the scheduler shared by the agent's configuration jobs.
package com.fenvetra.ee.agent.configuration.impl;

import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;

public class AgentSchedulerManager {

    private static final String THREAD_NAME = "Agent-Global-Scheduler";
    private static final int POOL_SIZE = 1;

    private static IAgentScheduledExecutorService agentGlobalScheduler;

    private AgentSchedulerManager() {
    }

    /**
     * Creates the global scheduler unless one is running already.
     */
    public static synchronized void init(ILogger logger, AgentSchedulerThreadPoolExecutorFactory factory) {
        if (agentGlobalScheduler == null) {
            agentGlobalScheduler = factory.newScheduledThreadPool(POOL_SIZE, THREAD_NAME, logger);
            logger.info("Started the global agent scheduler");
        }
    }

    /**
     * Null before {@link #init} and after {@link #shutdownNow()}.
     */
    public static synchronized IAgentScheduledExecutorService getAgentGlobalScheduler() {
        return agentGlobalScheduler;
    }

    public static synchronized void shutdownNow() {
        if (agentGlobalScheduler != null) {
            agentGlobalScheduler.shutdownNow();
            agentGlobalScheduler = null;
        }
    }
}
