// Stand-in for the maker's utility library, which cannot be had: a thread running an agent job.
package com.fenvetra.ee.util.javaspecific.threads;

import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IAgentThread;

/**
 * A job that throws ends its thread; the error is logged first.
 */
public class AgentThreadImpl implements IAgentThread {

    private final Thread thread;

    public AgentThreadImpl(final IAgentRunnable runnable, final ILogger logger) {
        this.thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable t) {
                    logger.error("Error in agent thread [" + Thread.currentThread().getName() + "]", t);
                }
            }
        });
    }

    @Override
    public void setDaemon(boolean daemon) {
        thread.setDaemon(daemon);
    }

    @Override
    public void start() {
        thread.start();
    }
}
