// Stand-in for the maker's utility library, which cannot be had: the scheduler the agent core runs its jobs on.
package com.fenvetra.ee.util.spi;

import com.fenvetra.ee.util.javaspecific.threads.IAgentRunnable;

public interface IAgentScheduledExecutorService {
    IAgentScheduledFuture schedule(IAgentRunnable command, long delay, AgentTimeUnit unit);

    IAgentScheduledFuture scheduleAtFixedRate(IAgentRunnable command, long initialDelay, long period, AgentTimeUnit unit);

    IAgentScheduledFuture scheduleWithFixedDelay(IAgentRunnable command, long initialDelay, long delay, AgentTimeUnit unit);

    void shutdownNow();
}
