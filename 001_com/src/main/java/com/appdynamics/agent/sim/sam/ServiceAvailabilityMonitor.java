/*
 * Polls the controller for this host's monitoring targets and rebuilds the checker tasks whenever
 * a new target list arrives. Each poll sends the host id and the last config signature. A response
 * without targets leaves the current tasks running. A response with targets replaces the
 * signature, stops all tasks and starts one task per target. Start, stop and each poll hold the
 * same lock, so a poll and a shutdown never overlap.
 */
package com.appdynamics.agent.sim.sam;

import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.appdynamics.sim.agent.extensions.api.HostId;
import com.appdynamics.sim.agent.extensions.api.scheduling.Scheduler;
import com.appdynamics.sim.common.rest.sam.SamTargetHttpFullDto;
import com.appdynamics.sim.common.rest.sam.SamTargetsAgentService;
import com.appdynamics.sim.common.rest.sam.SamTargetsDto;
import com.google.inject.Inject;

import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import lombok.extern.slf4j.Slf4j;

@Slf4j
class ServiceAvailabilityMonitor implements Runnable {

    @Inject ServiceAvailabilityMonitor(@HostId String hostId,
                                       SamTargetsAgentService targetsAgentService,
                                       SamCheckerTaskRegistry samCheckerTaskRegistry,
                                       Scheduler scheduler,
                                       BootstrapConfiguration bootstrapConfig) {
        this.hostId = hostId;
        this.targetsAgentService = targetsAgentService;
        this.samCheckerTaskRegistry = samCheckerTaskRegistry;
        this.scheduler = scheduler;
        this.bootstrapConfig = bootstrapConfig;
        this.configTimestampSignature = "";
    }

    private final Object lock = new Object[0];
    private final String hostId;
    private final SamTargetsAgentService targetsAgentService;
    private final SamCheckerTaskRegistry samCheckerTaskRegistry;
    private final Scheduler scheduler;
    private final BootstrapConfiguration bootstrapConfig;

    /** The config timestamp for the current config. */
    private volatile String configTimestampSignature;

    private volatile ScheduledFuture<?> future;


    @PostConstruct
    private void startAvailabilityMonitoring() {
        synchronized (lock) {
            if (future == null) {
                // With a fixed delay, the next poll is timed from the end of the previous one, so
                // a slow request never causes polls to overlap. The interval is also the initial
                // delay, so nothing is fetched until one interval has passed.
                future = scheduler.scheduleWithFixedDelay(this, bootstrapConfig.getSamConfigUpdateIntervalMillis(), bootstrapConfig.getSamConfigUpdateIntervalMillis(), TimeUnit.MILLISECONDS);
            }
        }
    }

    @PreDestroy
    private void stopAvailabilityMonitoring() {
        synchronized (lock) {
            if (future != null) {
                // Tasks are stopped before polling is cancelled. Because both steps hold the lock,
                // a running poll finishes before its tasks are torn down.
                samCheckerTaskRegistry.stopAll();
                future.cancel(true);
                future = null;
            }
        }

    }

    @Override public void run() {

        synchronized (lock) {
            try {
                log.debug("Updating service availability configuration...");
                final SamTargetsDto targetsDto = targetsAgentService.getSamTargetsOfMachine(hostId, configTimestampSignature);

                if (!targetsDto.getSamTargets().isPresent()) {
                    // we already have the current most recent config
                    return;
                }
                // we have a new config; update signature.
                configTimestampSignature = targetsDto.getConfigSignature().get();


                // This runs only after the new signature is stored. If the signature were absent,
                // get() would throw into the outer catch and the old tasks would keep running.
                // Every old task stops before any new one starts.
                samCheckerTaskRegistry.stopAll();

                final List<SamTargetHttpFullDto> newConfig = targetsDto.getSamTargets().get();

                // create and start a task for each target
                for (SamTargetHttpFullDto checkerConfig : newConfig) {
                    // A target whose task fails to start is logged and left out; the targets after
                    // it in the list are still added.
                    try {
                        samCheckerTaskRegistry.addTaskFromConfig(checkerConfig);
                    } catch (Exception e) {
                        log.warn("Could not schedule checking for service '{}' with id: {}.", checkerConfig.getName(), checkerConfig.getId(), e);
                    }
                }
            } catch (Exception e) {
                // Failures are logged here rather than thrown out of run() to the scheduler.
                log.warn("Could not schedule service availability checking tasks.", e);
            }
        }
    }



}
