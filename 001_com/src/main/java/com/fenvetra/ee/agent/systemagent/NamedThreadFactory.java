/*
 * Gives each new thread the prefix plus a counter that starts at 1 for each factory instance.
 */
package com.fenvetra.ee.agent.systemagent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the pool threads after the pool, e.g. "Agent-Scheduler-1".
 */
class NamedThreadFactory implements ThreadFactory {

    private final String namePrefix;
    /**
     * Atomic, so concurrent newThread calls never get the same suffix number.
     */
    private final AtomicInteger threadNumber = new AtomicInteger(1);

    NamedThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, namePrefix + "-" + threadNumber.getAndIncrement());
    }
}
