// Stand-in for the maker's utility library, which cannot be had: an instance source of agent schedulers, for code that takes a factory.
package com.fenvetra.ee.util.javaspecific.scheduler;

import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;

import java.util.concurrent.ThreadFactory;

public class AgentExecutorFactory {

    public IAgentScheduledExecutorService newScheduledThreadPool(int corePoolSize, ThreadFactory threadFactory, ILogger logger) {
        return ExecutorFactory.newScheduledThreadPool(corePoolSize, threadFactory, logger);
    }
}
