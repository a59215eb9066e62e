// Stand-in for the maker's agent configuration library, which cannot be had: the older name of the global agent scheduler holder.
package com.fenvetra.ee.agent.configuration;

import com.fenvetra.ee.agent.configuration.impl.AgentSchedulerThreadPoolExecutorFactory;
import com.fenvetra.ee.util.javaspecific.scheduler.AgentExecutorFactory;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;

/**
 * Hands everything to {@link com.fenvetra.ee.agent.configuration.impl.AgentSchedulerManager}.
 */
public class AgentSchedulerManager {

    private AgentSchedulerManager() {
    }

    public static void init(ILogger logger) {
        com.fenvetra.ee.agent.configuration.impl.AgentSchedulerManager.init(logger,
                new AgentSchedulerThreadPoolExecutorFactory(new AgentExecutorFactory()));
    }

    public static IAgentScheduledExecutorService getAgentGlobalScheduler() {
        return com.fenvetra.ee.agent.configuration.impl.AgentSchedulerManager.getAgentGlobalScheduler();
    }

    public static void shutdownNow() {
        com.fenvetra.ee.agent.configuration.impl.AgentSchedulerManager.shutdownNow();
    }
}
