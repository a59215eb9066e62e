/*
 * Specializes the base agent for machine-level monitoring by supplying a SystemAgentConfigManager
 * and, once the base services are up, building a runbook handler and registering config listeners.
 * Enable and disable requests all go through switchDisabled, which passes the flag to the base
 * agent, then to the runbook handler if one exists, then to the node monitor manager. As an
 * ILifecycleObject, lifecycleStart and lifecycleStop map onto enabling and disabling, and the
 * disable-configuration listener registered in startServices is handed this instance to act on.
 */
package com.fenvetra.ee.agent.systemagent;

import com.appdynamics.agent.sim.configuration.bootstrap.AgentHomeDir;
import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.appdynamics.agent.sim.monitor.annotations.MonitorOutputHandlers;
import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;
import com.fenvetra.ee.agent.configuration.channel.AgentConfigManager;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.managed.IMonitorOutputHandler;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.managed.ISystemAgentMetricSenderFactory;
import com.fenvetra.ee.agent.systemagent.config.channel.SystemAgentConfigManager;
import com.fenvetra.ee.agent.systemagent.runbook.localscript.RunbookHandler;
import com.fenvetra.ee.agent.systemagent.runbook.localscript.RunbookInitializer;
import com.fenvetra.ee.agent.systemagent.task.classloading.CompatClassLoading;
import com.fenvetra.ee.agent.util.scrub.ISensitiveDataScrubber;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.util.log4j.Log4JLoggerFactory;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;

import java.util.Set;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.validation.constraints.NotNull;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SystemAgent extends Agent implements ILifecycleObject {

    /**
     * Stays null until setupRunbookHandler runs, and stays null if the initializer returns none;
     * volatile so a handler assigned during startup is seen by any thread that later calls the
     * switch methods.
     */
    private volatile RunbookHandler runbookHandler;

    @Override
    @Inject
    public void setSystemAgentMetricSenderFactory(ISystemAgentMetricSenderFactory agentMetricSenderFactory) {
        // Stores the factory in the inherited senderFactory field, replacing whatever the base
        // class held.
        this.senderFactory = agentMetricSenderFactory;
    }

    @Inject
    private SystemAgent(@MonitorOutputHandlers @NotNull Set<IMonitorOutputHandler> additionalOutputHandlers,
                        @SystemAgentName String name,
                        @AgentHomeDir String homeDir,
                        @NonNull Log4JLoggerFactory log4JLoggerDirector,
                        @CompatClassLoading ClassLoader parent,
                        BootstrapConfiguration bootstrapConfiguration,
                        ISensitiveDataScrubber sensitiveDataScrubber) {
        // The first two base-class arguments are passed as null; the output handlers, name, home
        // directory, logger factory, bootstrap configuration and scrubber go to the base
        // constructor in its own order.
        super(null, null, additionalOutputHandlers, homeDir, name, log4JLoggerDirector, bootstrapConfiguration,
                sensitiveDataScrubber);
    }

    public SystemAgent(@NotNull Set<IMonitorOutputHandler> outputHandlers, String name, String homeDir,
                       @NonNull Log4JLoggerFactory log4JLoggerFactory,
                       BootstrapConfiguration bootstrapConfiguration,
                       ISensitiveDataScrubber sensitiveDataScrubber) {
        // Delegates to the injected constructor with a null class loader.
        this(outputHandlers, name, homeDir, log4JLoggerFactory, null, bootstrapConfiguration,
                sensitiveDataScrubber);
    }

    public void switchRunbookOperationExecutionDisabled(boolean disabled) {
        // Calls made before startServices, or when no handler was created, are silently ignored.
        if (runbookHandler != null) {
            runbookHandler.switchOperationExecutionDisabled(disabled);
        }
    }

    @Override
    protected AgentConfigManager createConfigManager(String controllerHost, int controllerPort, String machineInstanceID,
                                                     String agentID, IAgentScheduledExecutorService scheduledService) {
        // setupRunbookHandler later casts getConfigManager() to SystemAgentConfigManager, so this
        // override must keep returning that type.
        return new SystemAgentConfigManager(controllerHost, controllerPort, machineInstanceID, scheduledService);
    }

    @Override
    protected void startServices() throws Exception {
        // The base services start first because the runbook setup below reads the config manager,
        // monitor manager and controller info from the base agent.
        super.startServices();
        setupRunbookHandler();
        // The listener is given a one-element immutable set holding only this agent as the
        // lifecycle object it controls.
        getConfigManager().registerConfigListener(new SystemAgentDisableAgentConfigurationListener(ImmutableSet.<ILifecycleObject>of(this)));
    }

    @Override
    @PostConstruct
    public void init() {
        super.init();
    }

    @Override
    @PreDestroy
    public void stop() {
        super.stop();
    }

    private void setupRunbookHandler() {
        boolean isServiceDisabledByDefault = this.areServicesDisabledOnStartup();
        // Boolean.getBoolean is true only when the system property exists and equals "true"
        // ignoring case; an unset property gives false.
        RunbookInitializer runbookInitializer = new RunbookInitializer(getBootStrapInfo(), getControllerInfo(), getAgentMonitorManager(),
                (SystemAgentConfigManager) getConfigManager(), getInstallDir(), Boolean.getBoolean("orchestration-check-override"),
                isServiceDisabledByDefault);
        runbookHandler = runbookInitializer.setup();
        // A null result from setup means no runbook support, so no listener is registered and
        // later switch calls skip the handler.
        if (runbookHandler != null) {
            AgentConfigManager configManager = getConfigManager();
            if (configManager != null) {
                configManager.registerConfigListener(runbookHandler);
            } else {
                getLogger().warn("Failed to register runbook handler as a config listener, configManager was null");
            }
        }
    }

    @Override
    public AgentType getAgentType() {
        return AgentType.MACHINE_AGENT;
    }

    /**
     * Each switch call flips three things in order: base agent, runbook execution, then node
     * monitoring.
     */
    @Override
    public void switchDisabled(boolean disabled) {
        super.switchDisabled(disabled);
        switchRunbookOperationExecutionDisabled(disabled);
        getAgentMonitorManager().getNodeMonitorManager().switchDisabled(disabled);
    }

    @Override
    public void lifecycleStart() {
        // Starting the lifecycle re-enables the agent, undoing any disable from lifecycleStop.
        switchDisabled(false);
    }

    @Override
    public void lifecycleStop() {
        log.debug("Stopping lifecycle");
        switchDisabled(true);
    }
}
