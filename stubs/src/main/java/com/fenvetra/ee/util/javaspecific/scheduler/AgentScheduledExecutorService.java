// Stand-in for the maker's utility library, which cannot be had: the agent scheduler over a ScheduledThreadPoolExecutor.
package com.fenvetra.ee.util.javaspecific.scheduler;

import com.fenvetra.ee.util.javaspecific.threads.IAgentRunnable;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;
import com.fenvetra.ee.util.spi.IAgentScheduledFuture;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

/**
 * A job that throws is logged and, if periodic, keeps its schedule.
 */
class AgentScheduledExecutorService implements IAgentScheduledExecutorService {

    private final ScheduledExecutorService executor;
    private final ILogger logger;

    AgentScheduledExecutorService(ScheduledExecutorService executor, ILogger logger) {
        this.executor = executor;
        this.logger = logger;
    }

    @Override
    public IAgentScheduledFuture schedule(IAgentRunnable command, long delay, AgentTimeUnit unit) {
        return new Future(executor.schedule(guard(command), delay, unit.toTimeUnit()));
    }

    @Override
    public IAgentScheduledFuture scheduleAtFixedRate(IAgentRunnable command, long initialDelay, long period, AgentTimeUnit unit) {
        return new Future(executor.scheduleAtFixedRate(guard(command), initialDelay, period, unit.toTimeUnit()));
    }

    @Override
    public IAgentScheduledFuture scheduleWithFixedDelay(IAgentRunnable command, long initialDelay, long delay, AgentTimeUnit unit) {
        return new Future(executor.scheduleWithFixedDelay(guard(command), initialDelay, delay, unit.toTimeUnit()));
    }

    @Override
    public void shutdownNow() {
        executor.shutdownNow();
    }

    private Runnable guard(final IAgentRunnable command) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    command.run();
                } catch (Throwable t) {
                    logger.error("Error running scheduled job [" + command + "]", t);
                }
            }
        };
    }

    private static class Future implements IAgentScheduledFuture {
        private final ScheduledFuture<?> future;

        Future(ScheduledFuture<?> future) {
            this.future = future;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return future.cancel(mayInterruptIfRunning);
        }
    }
}
