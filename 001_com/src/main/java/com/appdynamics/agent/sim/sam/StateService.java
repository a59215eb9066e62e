/*
 * Regularly pushes each target's current health to the controller. A fixed-rate scheduled task
 * calls sendNow. sendNow reads the id-to-state map from SamTaskDataProvider and passes it, with
 * the host id, to updateState. Callers can also call sendNow directly for an immediate push.
 */
package com.appdynamics.agent.sim.sam;

import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.appdynamics.sim.agent.extensions.api.HostId;
import com.appdynamics.sim.agent.extensions.api.scheduling.Scheduler;
import com.appdynamics.sim.common.rest.sam.SamTargetStateDto;
import com.appdynamics.sim.common.rest.sam.SamTargetsAgentService;
import com.google.inject.Inject;

import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import lombok.extern.slf4j.Slf4j;

/**
 * Responsible for aggregating target health and sending it to the controller in scheduled intervals.
 *
 */
@Slf4j
public class StateService {

    @Inject
    StateService(@HostId String hostId,
                 SamTargetsAgentService targetsAgentService,
                 Scheduler scheduler,
                 BootstrapConfiguration bootstrapConfig,
                 SamTaskDataProvider samTaskDataProvider) {
        this.hostId = hostId;
        this.targetsAgentService = targetsAgentService;
        this.scheduler = scheduler;
        this.bootstrapConfig = bootstrapConfig;
        this.samTaskDataProvider = samTaskDataProvider;
    }

    private final Object lock = new Object[0];
    private String hostId;
    private final SamTargetsAgentService targetsAgentService;
    private final Scheduler scheduler;
    private final BootstrapConfiguration bootstrapConfig;
    private final SamTaskDataProvider samTaskDataProvider;
    /**
     * It is null until the task is scheduled and again after stop, so a second start or stop does
     * nothing.
     */
    private volatile ScheduledFuture<?> future;

    // start the state sending task
    @PostConstruct
    private void startStateSender(){
        // With an interval of 10000 ms, the first push comes 10 seconds after start and then one
        // comes every 10 seconds.
        if(future == null) {
            // start a task that sends the current health to the controller at a fixed rate
            future = scheduler.scheduleAtFixedRate(new Runnable() {
                @Override public void run() {
                    sendNow();
                }
            }, bootstrapConfig.getSamStateUpdateIntervalMillis(), bootstrapConfig.getSamStateUpdateIntervalMillis(), TimeUnit.MILLISECONDS);
        }
    }

    @PreDestroy
    private void stopStateSender(){
        if(future != null) {
            future.cancel(true);
            future = null;
        }
    }

    public void sendNow() {
        // The lock keeps a scheduled push and a direct call from running updateState at the same
        // time.
        synchronized (lock) {
            try {
                // A target whose task has no state yet is left out of the map. With no tasks, an
                // empty map is sent.
                Map<Long, SamTargetStateDto> healthStateMap = samTaskDataProvider.getCurrentHealth();

                log.debug("Sending the Service Availability Monitoring target state {}", healthStateMap);

                targetsAgentService.updateState(hostId, healthStateMap);
            } catch (RuntimeException e) {
                // Only RuntimeException is caught. The failed state is not resent; the next
                // scheduled push sends fresh state.
                log.warn("Failed to send current health to the controller. Will try again later.", e);
            }
        }
    }




}
