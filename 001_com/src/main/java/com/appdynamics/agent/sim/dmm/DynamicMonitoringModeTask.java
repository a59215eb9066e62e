/*
 * Polls the config service for each running SIM machine's monitoring mode and stores any change in
 * DynamicMonitoringModeManager. After injection, lifecycleStart schedules this task at a fixed
 * rate when config updates are enabled, and lifecycleStop cancels it. Each run first fetches the
 * current machine IDs and drops stored modes of IDs no longer reported. Then, for every ID, it
 * sends a config whose DMM section has no modes and adopts the first mode in the reply when it
 * differs from the stored one.
 */
package com.appdynamics.agent.sim.dmm;

import com.appdynamics.agent.sim.common.SimMachineIdsSupplier;
import com.appdynamics.agent.sim.configuration.AgentConfig;
import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.appdynamics.agent.sim.scheduling.annotations.SystemScheduler;
import com.appdynamics.sim.common.rest.config.SimAgentConfigService;
import com.appdynamics.sim.common.rest.dmm.DynamicMonitoringMachineAgentDto;
import com.appdynamics.sim.common.rest.dmm.DynamicMonitoringModeAgent;
import com.appdynamics.sim.common.rest.machines.GenericConfig;
import com.appdynamics.voltron.rest.utils.RestException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import lombok.extern.slf4j.Slf4j;

/**
 * Task to query the config API periodically and update the {@link DynamicMonitoringModeAgent} of every SIM machine managed by
 * the SIM agent
 */
@Slf4j
public class DynamicMonitoringModeTask implements Runnable {

    @Inject
    DynamicMonitoringModeTask(BootstrapConfiguration bootstrapConfiguration, DynamicMonitoringModeManager dynamicMonitoringModeManager,
                              SimAgentConfigService simAgentConfigService, SimMachineIdsSupplier simMachineIdsSupplier,
                              @SystemScheduler ScheduledExecutorService executorService, @AgentConfig ObjectMapper objectMapper) {
        this.bootstrapConfiguration = bootstrapConfiguration;
        this.dynamicMonitoringModeManager = dynamicMonitoringModeManager;
        this.simAgentConfigService = simAgentConfigService;
        this.simMachineIdsSupplier = simMachineIdsSupplier;
        this.executorService = executorService;
        this.objectMapper = objectMapper;
    }

    @Override
    public void run() {
        final Set<Long> simMachineIds = this.simMachineIdsSupplier.get();

        // With no machine IDs the run returns before pruning, so stored modes survive until a run
        // sees a non-empty set that lacks them.
        if(simMachineIds.isEmpty()) {
            return;
        }

        // Pruning first leaves the manager holding only IDs reported in this run before any new
        // modes are stored.
        removeNonRunningMachineMappings(simMachineIds);

        updateDynamicMonitoringMode(simMachineIds);
    }

    @VisibleForTesting
    void updateDynamicMonitoringMode(Set<Long> simMachineIds) {
        // Each machine is handled on its own: a RestException or RuntimeException for one is
        // logged, the loop moves to the next, and that machine is tried again on the next
        // scheduled run. Catching here also keeps these errors out of run, since an exception
        // escaping a scheduleAtFixedRate task stops all later runs.
        for (long simMachineId : simMachineIds) {
            try {
                // The manager answers KPI for a machine it has never stored. A first reply of KPI
                // therefore stores nothing, and later reads still give KPI.
                DynamicMonitoringModeAgent currentMode = dynamicMonitoringModeManager.get(simMachineId);

                GenericConfig agentInputConfig = buildAgentConfig();
                GenericConfig responseConfig = simAgentConfigService.updateConfig(simMachineId, agentInputConfig);
                // The key must match the one written in buildAgentConfig. An absent result is only
                // logged at trace level and leaves the stored mode alone.
                Optional<DynamicMonitoringMachineAgentDto> dynamicMonitoringMachineAgentDtoOptional = responseConfig.of("_dynamicMonitoringMachineAgentConfig", DynamicMonitoringMachineAgentDto.class);
                log.trace("DynamicMonitoringMachineAgentDto: " + dynamicMonitoringMachineAgentDtoOptional);
                if(dynamicMonitoringMachineAgentDtoOptional.isPresent()) {
                    Optional<Set<DynamicMonitoringModeAgent>> dynamicMonitoringModeOptional = dynamicMonitoringMachineAgentDtoOptional.get().getModesOpt();
                    if (dynamicMonitoringModeOptional.isPresent()) {
                        Set<DynamicMonitoringModeAgent> modes = dynamicMonitoringModeOptional.get();
                        if (modes.size() > 0) {
                            // Only the first element the set's iterator yields is used; with
                            // several modes, which one that is depends on the set implementation
                            // inside the reply's DTO.
                            DynamicMonitoringModeAgent responseMonitoringMode = modes.iterator().next();

                            // check if dynamic monitoring mode has been changed
                            if (responseMonitoringMode != currentMode) {
                                log.info("Changing Dynamic Monitoring Mode of the SIM machine with ID: {} from mode {} to new mode {}", simMachineId, currentMode.toString(), responseMonitoringMode.toString());
                                dynamicMonitoringModeManager.put(simMachineId, responseMonitoringMode);
                            }
                        }
                    } else {
                        log.debug("Dynamic Monitoring mode not returned from the config api");
                    }
                } else {
                    log.trace("Dynamic Monitoring Machine Agent Dto returned from updateConfig is absent");
                }
            } catch (RestException r) {
                log.warn("Encountered error checking monitoring mode. Will retry in " + bootstrapConfiguration.getAgentConfigUpdateIntervalSeconds() + " seconds.\n{}",
                         r.getMessage(true));
            } catch (RuntimeException e) {
                log.warn("Encountered error checking monitoring mode. Will retry in " + bootstrapConfiguration.getAgentConfigUpdateIntervalSeconds() + " seconds.");
                // The stack trace is logged only at debug level, while the warning above carries
                // just the message.
                log.debug("Encountered error during registration.", e);
            }
        }
    }

    /**
     * Monitor that serializes lifecycleStart and lifecycleStop around the future field.
     */
    private final Object lock = new Object[0];

    private static final boolean OMIT_STACK_TRACE = true;

    private final BootstrapConfiguration          bootstrapConfiguration;
    private final DynamicMonitoringModeManager     dynamicMonitoringModeManager;
    private final SimAgentConfigService           simAgentConfigService;
    private final ScheduledExecutorService        executorService;
    private final ObjectMapper                    objectMapper;
    private final SimMachineIdsSupplier           simMachineIdsSupplier;
    /**
     * Non-null exactly while this task is scheduled; lifecycleStop sets it back to null.
     */
    private       ScheduledFuture<?>              future;

    @PostConstruct
    void lifecycleStart() {
        synchronized (lock) {
            // The null check stops a second call from scheduling the task twice; with config
            // updates disabled, nothing is scheduled.
            if (future == null && bootstrapConfiguration.getAgentConfigUpdateEnabled()) {
                final long pollingInterval = bootstrapConfiguration.getAgentConfigUpdateIntervalSeconds();
                // An initial delay of 0 runs the first check at once, then every pollingInterval
                // seconds. A zero or negative interval makes scheduleAtFixedRate throw
                // IllegalArgumentException.
                future = executorService
                        .scheduleAtFixedRate(this, 0, pollingInterval, TimeUnit.SECONDS);
            }
        }
    }

    @PreDestroy
    private void lifecycleStop() {
        synchronized (lock) {
            if (future != null) {
                // Passing true interrupts a run already in progress.
                future.cancel(true);
                future = null;
            }
        }
    }

    private GenericConfig buildAgentConfig() {
        GenericConfig.Builder configBuilder = getGenericConfigBuilder();

        // The outgoing DMM section has its modes absent; the mode to use is read only from the
        // reply.
        DynamicMonitoringMachineAgentDto dynamicMonitoringMachineAgentDto = new DynamicMonitoringMachineAgentDto(Optional.<Set<DynamicMonitoringModeAgent>>absent());

        configBuilder.put("_dynamicMonitoringMachineAgentConfig", dynamicMonitoringMachineAgentDto);
        return configBuilder.build();
    }

    @VisibleForTesting
    GenericConfig.Builder  getGenericConfigBuilder() {
        return GenericConfig.builder(objectMapper);
    }

    @VisibleForTesting
    void removeNonRunningMachineMappings(Set<Long> simMachineIds) {
        Set<Long> previouslyKnownMachineIds = this.dynamicMonitoringModeManager.getAllMachineIds();

        // Sets.difference gives a view of stored IDs missing from the current set; for example,
        // stored {1, 2, 3} and current {2, 3, 4} give {1}. The stored set is an immutable copy, so
        // removeAll shrinking the manager's map doesn't change this view while it is iterated.
        Set<Long> nonReportingMachineIds = Sets.difference(previouslyKnownMachineIds, simMachineIds);

        if(!nonReportingMachineIds.isEmpty()) {
            log.debug("Machines with IDs : {} are not reporting any more. Clearing these machines from machine Id to dmm mode map.", nonReportingMachineIds);

            this.dynamicMonitoringModeManager.removeAll(nonReportingMachineIds);
        }
    }
}
