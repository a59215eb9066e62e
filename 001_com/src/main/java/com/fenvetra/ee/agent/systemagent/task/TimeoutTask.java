package com.fenvetra.ee.agent.systemagent.task;

import com.fenvetra.ee.util.javaspecific.threads.IAgentRunnable;

/**
 * Scheduled once for the time limit; tells its target the time it fired at.
 */
public class TimeoutTask implements IAgentRunnable {

    private final ITimeout timeout;

    public TimeoutTask(ITimeout timeout) {
        this.timeout = timeout;
    }

    @Override
    public void run() {
        timeout.timeOut(System.currentTimeMillis());
    }
}
