/*
 * Sends this machine's registration to the machines service on a fixed schedule. lifecycleStart
 * schedules run on the system scheduler with no initial delay and the configured period in
 * seconds; each run sends the host id, machine name, configured hierarchy and a fresh snapshot of
 * the machine properties, so updated properties go out on the next run. lifecycleStop cancels the
 * schedule. Start and stop share one lock and the future field, so both can be called from
 * different threads and repeated.
 */
package com.appdynamics.agent.sim.registration;

import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.appdynamics.agent.sim.registration.annotations.HostId;
import com.appdynamics.agent.sim.registration.annotations.MachineName;
import com.appdynamics.agent.sim.scheduling.annotations.SystemScheduler;
import com.appdynamics.sim.controller.rest.machines.SimMachineMinimalDto;
import com.appdynamics.sim.controller.rest.machines.SimMachinesService;
import com.google.inject.Inject;
import com.fenvetra.ee.agent.systemagent.ILifecycleObject;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Task to register the simulated machine at the controller. The task will periodically update all the machine property
 * defined in this simulated machine.
 */
class RegistrationTask implements Runnable, ILifecycleObject {
    private static final Logger log = LoggerFactory.getLogger(RegistrationTask.class);

    @Inject
    RegistrationTask(BootstrapConfiguration configuration, SimMachinesService simMachinesService,
            @HostId String hostId, @MachineName String machineName,
            IMachineProperties machineProperties, @SystemScheduler ScheduledExecutorService executorService) {
        this.configuration = configuration;
        this.simMachinesService = simMachinesService;
        this.hostId = hostId;
        this.machineName = machineName;
        this.machineProperties = machineProperties;
        this.executorService = executorService;
    }

    @Override
    public void run() {
        // If a RuntimeException escaped run, scheduleAtFixedRate would stop all later executions,
        // so failures are logged here and the next period retries.
        try {
            SimMachineMinimalDto input = new SimMachineMinimalDto(hostId, machineName,
                    configuration.getMachineHierarchy(), machineProperties.toMap());

            simMachinesService.registerMachine(input);
        } catch (RuntimeException e) {
            log.warn("Encountered error during registration. Will retry in "
                    + configuration.getRegistrationPeriodSeconds() + " seconds.", e);
        }
    }


    /**
     * Serves only as the monitor for the synchronized blocks that guard future.
     */
    private final Object lock = new Object[0];
    private final BootstrapConfiguration configuration;
    private final SimMachinesService simMachinesService;
    private final String hostId;
    private final String machineName;
    private final IMachineProperties machineProperties;
    private final ScheduledExecutorService executorService;

    private ScheduledFuture<?> future;

    @Override
    public void lifecycleStart() {
        synchronized (lock) {
            // A second start while already scheduled does nothing, so the task never runs on two
            // schedules at once.
            if (future == null) {
                future = executorService.scheduleAtFixedRate(this, 0, configuration.getRegistrationPeriodSeconds(),
                        TimeUnit.SECONDS);
            }
        }
    }

    @Override
    @PreDestroy
    public void lifecycleStop() {
        synchronized (lock) {
            if (future != null) {
                // Passing true interrupts a registration in progress; clearing the field lets a
                // later lifecycleStart schedule the task again.
                future.cancel(true);
                future = null;
            }
        }
    }
}
