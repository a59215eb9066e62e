/*
 * Passes each scheduling request from the Scheduler interface straight to the executor qualified
 * by ExtensionsScheduling, adding no state, checks or wrapping of its own.
 */
package com.appdynamics.agent.sim.extensions.scheduling;

import com.appdynamics.sim.agent.extensions.api.scheduling.Scheduler;
import com.google.inject.Inject;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs the periodic work of extensions and of the agent's own collectors on the shared extensions
 * pool.
 */
class DefaultScheduler implements Scheduler {

    /**
     * Supplied by whoever binds the ExtensionsScheduling pool; this class never shuts it down.
     */
    private final ScheduledExecutorService executorService;

    @Inject
    DefaultScheduler(@ExtensionsScheduling ScheduledExecutorService executorService) {
        this.executorService = executorService;
    }

    @Override
    public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
        // The returned future is the executor's own, so callers cancel through it; at fixed rate,
        // a run that overruns delays the next run rather than overlapping it.
        return executorService.scheduleAtFixedRate(command, initialDelay, period, unit);
    }

    @Override
    public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
        // Here the delay counts from the end of one run to the start of the next.
        return executorService.scheduleWithFixedDelay(command, initialDelay, delay, unit);
    }
}
