/*
 * Registers this machine with the controller on a fixed schedule and applies the configuration the
 * controller returns. Each run sends the host id, name, hierarchy, properties, tags and agent
 * config, and stores the returned machine id. It then writes each changed controller config entry
 * into the local configuration system, starts any log capture operations the controller asked for,
 * and uploads machine metadata. Scheduling is started and stopped through the lifecycle methods. A
 * separate reaper task, scheduled in the constructor on the same executor, ends log capture
 * operations whose time has run out.
 */
package com.appdynamics.agent.sim.registration;

import com.appdynamics.agent.sim.assembler.GlobalAssembly;
import com.appdynamics.agent.sim.configuration.AgentConfig;
import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.appdynamics.agent.sim.configuration.bootstrap.MachineHierarchy;
import com.appdynamics.agent.sim.configuration.bootstrap.MachineName;
import com.appdynamics.agent.sim.dmm.SimMachineIdSupplier;
import com.appdynamics.agent.sim.logOperations.LogCaptureConstants;
import com.appdynamics.agent.sim.logOperations.LogCaptureHandler;
import com.appdynamics.agent.sim.logOperations.OperationInfo;
import com.appdynamics.agent.sim.metadata.MachineMetadata;
import com.appdynamics.agent.sim.scheduling.annotations.SystemScheduler;
import com.appdynamics.agent.sim.tags.MachineTagMapName;
import com.appdynamics.agent.sim.tags.MachineTags;
import com.appdynamics.agent.sim.tags.TagConstants;
import com.appdynamics.sim.agent.extensions.api.HostId;
import com.appdynamics.sim.agent.extensions.api.machines.MachineProperties;
import com.appdynamics.sim.common.biz.shared.machines.AgentRegistrationRequest;
import com.appdynamics.sim.common.biz.shared.machines.AssemblyDescriptors;
import com.appdynamics.sim.common.rest.machines.GenericConfig;
import com.appdynamics.sim.common.rest.machines.OperationResult;
import com.appdynamics.sim.common.rest.machines.SimMachineFullDto;
import com.appdynamics.sim.common.rest.machines.SimMachineMinimalDto;
import com.appdynamics.sim.common.rest.machines.SimMachineTypeDto;
import com.appdynamics.sim.common.rest.machines.SimMachinesAgentService;
import com.appdynamics.sim.common.rest.metadata.SimMetadataAgentService;
import com.appdynamics.voltron.configuration.ConfigurationException;
import com.appdynamics.voltron.configuration.ConfigurationWriter;
import com.appdynamics.voltron.rest.client.NonRestException;
import com.appdynamics.voltron.rest.utils.RestException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.collect.Multimaps;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.sim.simagentoperations.LogHandlerParameters;
import com.fenvetra.ee.controller.api.dto.sim.simagentoperations.LoggerLevel;
import com.fenvetra.ee.util.javaspecific.threads.IAgentRunnable;

import java.io.IOException;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import lombok.NonNull;
import lombok.Synchronized;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

/**
 * Runnable body for the periodic registration. The mutable fields (prevConfig, agentConfig,
 * isFirstRegistration, useNewMetadataEndpoint) are only changed inside run and the methods it
 * calls, so they carry state from one scheduled run to the next.
 */
@Slf4j
public class RegistrationTask implements Runnable, IRegistrationTaskManager, LogCaptureConstants {
    private static final boolean OMIT_STACK_TRACE = true;

    private final BootstrapConfiguration bootstrapConfig;
    private final SimMachinesAgentService simMachinesService;
    private final SimMetadataAgentService simMetadataService;

    private final String hostId;
    private final String machineName;
    private final List<String> machineHierarchy;
    private final MachineProperties machineProperties;
    private final MachineTags machineTags;
    private final MachineMetadata machineMetadata;

    private final ScheduledExecutorService executorService;
    private final ConfigurationWriter configurationWriter;
    private final ObjectMapper objectMapper;

    private final AgentConfigFactory agentConfigFactory;

    private final GlobalAssembly globalAssembly;

    private ScheduledFuture<?> future;
    /**
     * Controller config from the last completed run, minus _transientFeatures; stays null until
     * the first run gets that far, which makes every entry count as changed.
     */
    private GenericConfig prevConfig;

    private @NonNull GenericConfig agentConfig;

    /**
     * Starts true and is set to false after the first successful registration response; it decides
     * which agent config is built and whether success is logged at info.
     */
    private boolean isFirstRegistration;

    /**
     * Cleared for good the first time the newer metadata endpoint throws NonRestException; after
     * that only the older endpoint is called.
     */
    private boolean useNewMetadataEndpoint = true;

    /**
     * Matches an accountKey value so it can be masked in logs, e.g. "accountKey=ab-12" becomes
     * "accountKey=****".
     */
    private static final String ACCOUNT_KEY_REGEX = "accountKey=[A-Za-z0-9-]+";
    private static final String ACCOUNT_KEY_MASK = "accountKey=****";

    // Shared global machine id singleton (will be made available once first registration succeeds)
    private final SimMachineIdSupplier simMachineIdSupplier;
    /**
     * Epoch millis of the last successful registration call; reads 0 until the first one succeeds.
     */
    private final AtomicLong lastSuccessfulRegistrationTimestamp = new AtomicLong(0L);

    private LogCaptureHandler logCaptureHandler;

    /**
     * Handle for the reaper task, kept so cancelReaperThread can stop it.
     */
    private ScheduledFuture reaperFuture;

    @Inject
    public RegistrationTask(BootstrapConfiguration bootstrapConfig,
                            SimMachinesAgentService simMachinesService,
                            SimMetadataAgentService simMetadataService,
                            @HostId String hostId,
                            @MachineName String machineName,
                            @MachineHierarchy List<String> machineHierarchy,
                            MachineProperties machineProperties,
                            MachineTags machineTags,
                            MachineMetadata machineMetadata,
                            @SystemScheduler ScheduledExecutorService executorService,
                            ConfigurationWriter configurationWriter,
                            @AgentConfig ObjectMapper objectMapper,
                            SimMachineIdSupplier simMachineIdSupplier,
                            GlobalAssembly globalAssembly,
                            AgentConfigFactory agentConfigFactory) {
        this.bootstrapConfig = bootstrapConfig;
        this.simMachinesService = simMachinesService;
        this.simMetadataService = simMetadataService;
        this.hostId = hostId;
        this.machineName = machineName;
        this.machineHierarchy = machineHierarchy;
        this.machineProperties = machineProperties;
        this.machineTags = machineTags;
        this.machineMetadata = machineMetadata;
        this.executorService = executorService;
        this.configurationWriter = configurationWriter;
        this.objectMapper = objectMapper;
        this.isFirstRegistration = true;
        this.agentConfigFactory = agentConfigFactory;
        // The first agent config is built with isFirstRegistration true; run rebuilds it with
        // false after the first successful response.
        this.agentConfig =
                this.agentConfigFactory.createAgentConfig(isFirstRegistration, machineProperties.toMap(), getType());
        this.simMachineIdSupplier = simMachineIdSupplier;
        this.globalAssembly = globalAssembly;
        // The log directory passed to the handler is the agent runtime dir when it is non-blank,
        // otherwise the install directory property with "/logs" appended.
        this.logCaptureHandler = new LogCaptureHandler(bootstrapConfig.getControllerHost(),
                bootstrapConfig.getControllerPort(),
                hostId, null,
                StringUtils.isNotBlank(bootstrapConfig.getAgentRuntimeDir())
                        ? bootstrapConfig.getAgentRuntimeDir() : machineProperties.toMap().get("AppDynamics|Agent|Install Directory") + "/logs", machineProperties.toMap().get("AppDynamics|Agent|Install Directory"));

        // The reaper starts as soon as the task is built, independent of whether registration has
        // been scheduled yet.
        this.reaperFuture = scheduleReaperThread(REAPER_THREAD_INITIAL_DELAY_MS, REAPER_THREAD_PERIOD_MS);
    }

    /**
     * Runs a new Reaper at a fixed rate, both times in milliseconds, and returns its future so the
     * caller can cancel it.
     */
    public ScheduledFuture scheduleReaperThread(int reaperInitialDelay, int reaperInterval) {
        return executorService.scheduleAtFixedRate(new Reaper(), reaperInitialDelay, reaperInterval, TimeUnit.MILLISECONDS);
    }

    /**
     * Cancels with interruption and clears the handle, so a second call does nothing.
     */
    public void cancelReaperThread() {
        if (reaperFuture != null) {
            reaperFuture.cancel(true);
            reaperFuture = null;
        }
    }

    @Override
    public void run() {
        try {
            // The injected hierarchy is never changed; cluster entries go onto a copy so repeated
            // runs don't keep appending to the same list.
            List<String> machineHierarchyToUse = machineHierarchy;
            if (!bootstrapConfig.getClusterName().isEmpty()) {
                List<String> mutableMachineHierarchy = new ArrayList<>(machineHierarchy);
                updateMachineHierarchy(mutableMachineHierarchy);
                machineHierarchyToUse = mutableMachineHierarchy;
            }

            // The agent config sent here is the first-registration variant only until a response
            // has been handled.
            SimMachineMinimalDto input = new SimMachineMinimalDto(
                    hostId, machineName, machineHierarchyToUse, machineProperties.toMap(),
                    Multimaps.asMap(machineTags.toMap()), agentConfig);

            log.debug("Running registration task");
            log.trace("Running registration task with input {}", input);
            // Any RestException or RuntimeException from here on is caught at the end of run, so
            // the scheduled task is not cancelled and the next period retries.
            SimMachineFullDto response = simMachinesService.registerMachine(input);
            log.debug("Got registration response {}", response.getId());
            if (isFirstRegistration) {
                log.info("Machine Agent registered successfully with machineID: {} and hostID: {}",
                        response.getId(), response.getHostId());
            }

            // The timestamp and machine id are recorded before config handling, so a later failure
            // in this run does not undo them.
            updateLastSuccessfulRegistrationTimestamp();
            simMachineIdSupplier.set(response.getId());
            GenericConfig controllerConfig = response.getControllerConfig();

            // Handling of assemblyGlobal descriptor config
            Optional<AssemblyDescriptors> assemblyDescriptors =
                    controllerConfig.of("_descriptorConfig", AssemblyDescriptors.class);
            if (assemblyDescriptors.isPresent()) {
                // The descriptor entry is removed from the raw map before the loop below, so it
                // goes to the global assembly and is never written as ordinary config.
                controllerConfig.getRawConfig().remove("_descriptorConfig");
                globalAssembly.setControllerAssembly(assemblyDescriptors.get());
            }

            // Decides per entry whether to write: on the first run every entry is written. On
            // later runs, entries with no registered listener are skipped, and the others are
            // written only when absent from or different from prevConfig.
            for (Entry<String, Object> entry : controllerConfig.getRawConfig().entrySet()) {
                Object prevVal = null;
                // Only once prevConfig exists is the listener check applied, so on the first run
                // even entries with no listener are written.
                if (prevConfig != null) {
                    String configName = entry.getKey();
                    Boolean isAnyListenerForConfig = configurationWriter.isAnyListenerForConfig(configName);
                    if (!isAnyListenerForConfig) {
                        log.trace("There is no listeners found for this config {}", configName);
                        continue;
                    }
                    prevVal = prevConfig.getRawConfig().get(entry.getKey());
                }

                // Entries dropped from prevConfig, such as _transientFeatures, compare as null
                // here and are rewritten on every run that reaches this point.
                if ((prevVal == null) || !prevVal.equals(entry.getValue())) {
                    logWritingConfig(entry);
                    try {
                        configurationWriter.writeConfiguration(entry.getKey(), entry.getValue());
                    } catch (ConfigurationException | IOException e) {
                        log.warn("Could not write configuration "
                                + String.valueOf(controllerConfig).replaceAll(ACCOUNT_KEY_REGEX, ACCOUNT_KEY_MASK)
                                + " into the config system.", e.getMessage());
                        log.error("Could not write configuration into the config system:{}", e);
                    } catch (InterruptedException e) {
                        log.warn("Registration task interrupted");

                        log.error("Registration task interrupted:{}", e);
                        // Restores the interrupt flag and leaves before prevConfig is updated, so
                        // the next run diffs against the older config again.
                        Thread.currentThread().interrupt();
                        return;
                    }
                } else {
                    log.trace("Got the same config {}", entry);
                }
            }

            if (isFirstRegistration) {
                isFirstRegistration = false;
                // Subsequent registrations send the non-first-registration agent config.
                agentConfig = agentConfigFactory
                        .createAgentConfig(isFirstRegistration, machineProperties.toMap(), getType());
            }

            // The saved copy drops _transientFeatures, so that key never matches on the next diff.
            prevConfig = extractNonTransientFeatures(controllerConfig);

            // Check Controller Config response obj for Log Operations
            try {
                // Each LogOperation item is expected to be a map with at least operationId; any
                // cast or lookup failure in this block is logged at debug and the remaining items
                // in this run are skipped, without affecting registration.
                ArrayList<?> logOperations = (ArrayList<?>) controllerConfig.getRawConfig().get("LogOperation");
                if (logOperations != null) {
                    for (Object item : logOperations) {
                        LinkedHashMap<?, ?> innerMap = (LinkedHashMap<?, ?>) item;
                        log.debug("LogOperation located in controller config response with operationId key: " + innerMap);
                        // If data exists for "operationId"
                        if (innerMap != null) {
                            log.debug("Uploading logs for Operation ID: " + innerMap.get("operationId").toString());
                        }
                        // Call the handleCaptureAgentLogs function with the current innerMap data
                        handleCaptureAgentLogs(innerMap);
                    }
                } else {
                    log.trace("No LogOperation Task located in controller config response.");
                }
            } catch (Exception e) {
                log.debug("Encountered error processing Log Operations Config");
            }

            // Metadata is only sent once a machine id has been stored, which the set call above
            // has just done.
            if (simMachineIdSupplier.get().isPresent()) {
                sendMachineMetadata(simMachineIdSupplier.get().get());
            }
        } catch (RestException r) {
            log.warn("Encountered error during registration. "
                            + "Will retry in {} seconds.\n{}",
                    bootstrapConfig.getRegistrationPeriodSeconds(), r.getMessage(true));
            log.error("Encountered error during registration:{}", r);

        } catch (RuntimeException e) {
            // Catching RuntimeException keeps scheduleAtFixedRate running, since an exception
            // escaping a periodic task stops all later runs.
            log.warn("Encountered error during registration. "
                    + "Will retry in {} seconds.",
                    bootstrapConfig.getRegistrationPeriodSeconds());
            log.error("Encountered error during registration: {}", e);
        }
    }

    /**
     * Builds a copy of the entry only when debug is on, so the masking work is skipped otherwise
     * and the real entry is never modified.
     */
    private void logWritingConfig(Entry<String, Object> entry) {
        if (log.isDebugEnabled()) {
            Entry<String, Object> logEntry = new SimpleEntry<>(entry.getKey(), entry.getValue());
            // The agent registration config must not show the accountKey in the log, so mask it
            if (entry.getKey().equals("_agentRegistrationConfig")) {
                // Only the _agentRegistrationConfig value is masked; other entries are logged as
                // they are.
                logEntry.setValue(entry.getValue().toString().replaceAll(ACCOUNT_KEY_REGEX, ACCOUNT_KEY_MASK));
            }
            log.debug("Writing config {} into system.", logEntry);
        }
    }

    /**
     * True while a registration schedule exists and has not completed; a cancelled future counts
     * as done.
     */
    @Override
    public boolean isScheduled() {
        return (this.future != null) && (!this.future.isDone());
    }

    /**
     * Cancels the current schedule and starts a new one, so the next run happens immediately
     * instead of after the remaining period.
     */
    @Override
    @Synchronized
    public void restartRegistrationLifecycle() {
        log.debug("restartRegistrationLifecycle is being called");
        lifecycleStop();
        lifecycleStart();
    }

    /**
     * Schedules run with no initial delay, then once every registration period in seconds; the
     * null check stops a second schedule being added while one exists.
     */
    @PostConstruct
    @Synchronized
    private void lifecycleStart() {
        log.debug("lifecycleStart is being called");
        if (this.future == null) {
            this.future = executorService.scheduleAtFixedRate(
                    this, 0L, bootstrapConfig.getRegistrationPeriodSeconds(), TimeUnit.SECONDS);
        }
    }

    /**
     * Cancels with interruption, so a run in progress may see an InterruptedException during a
     * config write and return early.
     */
    @PreDestroy
    @Synchronized
    private void lifecycleStop() {
        log.debug("lifecycleStop is being called");
        if (this.future != null) {
            this.future.cancel(true);
            this.future = null;
        }
    }

    /**
     * Reads the flag straight from the bootstrap configuration each time it is called.
     */
    @Override
    public boolean isRegistrationResilienceEnabled() {
        return bootstrapConfig.getRegistrationResilienceEnabled();
    }

    /**
     * Builds a registration request from the four machine info properties plus the tier, node and
     * auto-register settings from bootstrap config.
     */
    @VisibleForTesting
    AgentRegistrationRequest fromMachineProperties() {
        Map<String, String> machinePropertiesMap = machineProperties.toMap();
        AgentRegistrationRequest.Builder builder = AgentRegistrationRequest.builder(
                machinePropertiesMap.get("AppDynamics|Agent|Machine Info"),
                machinePropertiesMap.get("AppDynamics|Agent|JVM Info"),
                machinePropertiesMap.get("AppDynamics|Agent|Install Directory"),
                machinePropertiesMap.get("AppDynamics|Agent|Agent version")
        )
                .tierName(bootstrapConfig.getTierName())
                .nodeName(bootstrapConfig.getNodeName())
                .autoRegisterAgent(bootstrapConfig.getCreateNodeIfAbsent());

        // sapMachine is only set on the builder when true, leaving the builder's own default
        // otherwise.
        boolean isSapMachineFlag = bootstrapConfig.getSapMachine();
        if (isSapMachineFlag) {
            builder.sapMachine(isSapMachineFlag);
        }

        // A null application name leaves the application names unset; a non-null one is sent as a
        // single-element set.
        String appName = bootstrapConfig.getApplicationName();
        if (appName != null) {
            builder.applicationNames(Collections.singleton(appName));
        }

        return builder.build();
    }

    /**
     * Uploads the current metadata map for the given machine id, trying the newer upsert endpoint
     * first while useNewMetadataEndpoint is set.
     */
    @VisibleForTesting
    void sendMachineMetadata(long machineId) {
        GenericConfig config = new GenericConfig(machineMetadata.toMap(), objectMapper);

        log.trace("Sending machine metadata: {}", config);

        if (useNewMetadataEndpoint) {
            try {
                log.trace("Sending data to a new metadata endpoint");
                OperationResult operationResult = simMetadataService.upsertMachineMetadata(machineId, config);
                log.trace("Machine metadata upsert result: {}", operationResult);
            } catch (NonRestException e) {
                // On NonRestException the flag is cleared, and the check below then sends the same
                // data to the older endpoint within this call.
                log.trace("Observed REST exception", e);
                log.info("New metadata endpoint is not available for your controller. Downgrading to old one.");
                useNewMetadataEndpoint = false;
            }
        }

        // Also reached in the same call right after a fallback, so metadata is still sent once by
        // one of the two endpoints.
        if (!useNewMetadataEndpoint) {
            log.trace("Sending data to an old metadata endpoint");
            simMetadataService.updateMachineMetadata(machineId, config);
            log.trace("Successful upload of metadata");
        }
    }

    /**
     * Docker or containerd enabled makes the machine CONTAINER_AWARE; with both off it is
     * PHYSICAL.
     */
    SimMachineTypeDto getType() {
        if (bootstrapConfig.getDockerEnabled() || bootstrapConfig.getContainerdEnabled()) {
            return SimMachineTypeDto.CONTAINER_AWARE;
        } else {
            return SimMachineTypeDto.PHYSICAL;
        }
    }

    /**
     * Copies every entry except _transientFeatures into a new insertion-ordered config, leaving
     * the input config unchanged.
     */
    @VisibleForTesting
    GenericConfig extractNonTransientFeatures(GenericConfig currentConfig) {
        Map<String, Object> entriesToSave = new LinkedHashMap<>();
        for (Entry<String, Object> entry : currentConfig.getRawConfig().entrySet()) {
            // _transientFeatures is left out of the config kept for the diff on the next run
            if (!"_transientFeatures".equals(entry.getKey())) {
                entriesToSave.put(entry.getKey(), entry.getValue());
            }
        }

        return new GenericConfig(entriesToSave, objectMapper);
    }

    /**
     * Turns one controller LogOperation map into parameters for the log capture handler;
     * loggerName, loggerLevel and durationInMins are optional and only set when present and
     * non-null.
     */
    public void handleCaptureAgentLogs(LinkedHashMap<?, ?> innerMap) {
        LogHandlerParameters operation = new LogHandlerParameters();
        // operationId is read without a null check, so a map without it throws here before the
        // handler is called.
        operation.setOperationId(innerMap.get("operationId").toString());

        if (innerMap.containsKey("loggerName") && innerMap.get("loggerName") != null) {
            String loggerName = innerMap.get("loggerName").toString();
            operation.setLoggerName(loggerName);
        }

        if (innerMap.containsKey("loggerLevel") && innerMap.get("loggerLevel") != null) {
            String level = innerMap.get("loggerLevel").toString();
            // The level text must match a LoggerLevel constant name exactly, otherwise valueOf
            // throws IllegalArgumentException.
            operation.setLoggerLevel(LoggerLevel.valueOf(level));
        }

        // The duration is parsed from its text form, e.g. 15 or "15" both give 15 minutes;
        // non-numeric text throws NumberFormatException.
        if (innerMap.containsKey("durationInMins") && innerMap.get("durationInMins") != null) {
            String durationInMins = innerMap.get("durationInMins").toString();
            operation.setDurationInMins(Long.parseLong(durationInMins));
        }

        this.logCaptureHandler.handleCaptureLogOperation(operation);
    }

    /**
     * Returns the agent runtime dir when set, else the install directory property plus "/logs",
     * e.g. "/opt/agent" gives "/opt/agent/logs".
     */
    String logsDir() {
        String agentRuntimeDir = bootstrapConfig.getAgentRuntimeDir();
        log.debug("AgentRuntimeDir: " + agentRuntimeDir);
        // Only null or empty count as unset here; a blank runtime dir is returned as is.
        if (agentRuntimeDir == null || agentRuntimeDir.isEmpty()) {
            return machineProperties.toMap().get("AppDynamics|Agent|Install Directory") + "/logs";
        } else {
            return agentRuntimeDir;
        }
    }

    /**
     * When the machine carries a cluster node tag, appends the cluster name and then the first
     * node tag value, e.g. ["Root"] with cluster "c1" and node "n1" becomes ["Root", "c1", "n1"].
     */
    void updateMachineHierarchy(List<String> mutableMachineHierarchy) {
        try {
            log.debug("Cluster name is : " + bootstrapConfig.getClusterName());
            log.debug("Checking machine tags to see if Cluster Node tag is present");
            String clusterNodeTagKey = TagConstants.getPrefixIntegrationWithTagKey(
                    MachineTagMapName.K8SNODE_INTEGRATION_TAG_MAP.getIntegrationName(), "Cluster Node");
            // Any exception while reading the tag is logged at debug and leaves the list without
            // cluster entries, so registration still proceeds.
            Set<String> clusterNodeTagSet = machineTags.toMap().get(clusterNodeTagKey);
            if (!clusterNodeTagSet.isEmpty()) {
                // With several tag values, only the one the set's iterator returns first is used.
                String clusterNodeTagValue = clusterNodeTagSet.iterator().next();
                log.debug("Cluster Node Tag Value is : " + clusterNodeTagValue);
                log.debug(
                        "Adding " + bootstrapConfig.getClusterName() + "|" + clusterNodeTagValue + " to machine hierarchy");
                mutableMachineHierarchy.add(bootstrapConfig.getClusterName());
                mutableMachineHierarchy.add(clusterNodeTagValue);
            }
        } catch (Exception e) {
            log.debug("Error fetching kubernetes Cluster Tag");
        }
    }

    /**
     * Returns 0 if no registration has succeeded yet.
     */
    @Override
    public long getLastSuccessfulRegistrationTimestamp() {
        return lastSuccessfulRegistrationTimestamp.get();
    }

    private void updateLastSuccessfulRegistrationTimestamp() {
        lastSuccessfulRegistrationTimestamp.set(System.currentTimeMillis());
    }

    /**
     * Periodic check of the active log capture operation, run on the reaper schedule; the
     * Throwable catch keeps it from stopping the fixed-rate schedule.
     */
    private class Reaper implements IAgentRunnable {
        @Override
        public void run() {
            try {
                OperationInfo activeUploadLogOperation = logCaptureHandler.getActiveUploadLogOperation();
                if (activeUploadLogOperation != null) {
                    // Zip-and-upload operations have no capture window and are finished on the
                    // first reaper pass that sees them.
                    if (activeUploadLogOperation.isJustZipAndUploadLogs()) {
                        logCaptureHandler.finishOperation();
                    } else {
                        long current = System.currentTimeMillis();
                        // Timed operations end once now reaches start plus duration, e.g. start
                        // 1,000 ms with 60,000 ms duration ends from 61,000 ms; logger levels are
                        // reset before finishing.
                        if (current >= activeUploadLogOperation.getStartTime() + activeUploadLogOperation.getDurationInMillis()) {
                            logCaptureHandler.resetLoggers();
                            logCaptureHandler.finishOperation();
                        }
                    }
                }
            } catch (Throwable e) {
                log.error("Error handling upload log or thread dump operations - ", e);
            }
        }
    }
}
