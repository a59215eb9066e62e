/*
 * Machine agent built on the base Agent. It keeps an ordered, immutable set of lifecycle objects
 * with itself first. After the base services start, and only if registration was scheduled, it
 * sets up the runbook handler and a configuration listener that starts or stops that whole set.
 * switchDisabled passes one disabled flag to the base agent, the runbook handler and the node
 * monitor manager. lifecycleStart and lifecycleStop call switchDisabled with false and true.
 */
package com.fenvetra.ee.agent.systemagent;

import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.appdynamics.agent.sim.monitor.annotations.MonitorOutputHandlers;
import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;
import com.fenvetra.ee.agent.configuration.channel.AgentConfigManager;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.managed.IMonitorOutputHandler;
import com.fenvetra.ee.agent.systemagent.config.channel.SystemAgentConfigManager;
import com.fenvetra.ee.agent.systemagent.runbook.localscript.RunbookHandler;
import com.fenvetra.ee.agent.systemagent.runbook.localscript.RunbookInitializer;
import com.fenvetra.ee.config.IConfigurationListener;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.validation.constraints.NotNull;

public class SystemAgent extends Agent implements ILifecycleObject {

	private final Set<ILifecycleObject> lifecycleObjects;
	private volatile RunbookHandler runbookHandler;
	private final BootstrapConfiguration bootstrapConfiguration;

	@Inject
	public SystemAgent(
			@MonitorOutputHandlers @NotNull Set<IMonitorOutputHandler> additionalOutputHandlers,
			@NotNull Set<ILifecycleObject> lifecycleObjects, @NotNull BootstrapConfiguration bootstrapConfiguration) {
		super(null, null, additionalOutputHandlers);
		// ImmutableSet keeps insertion order, so the agent itself is the first object the disable
		// listener stops or starts, ahead of the injected objects.
		this.lifecycleObjects = ImmutableSet.<ILifecycleObject>builder().add(this).addAll(lifecycleObjects).build();
		this.bootstrapConfiguration = bootstrapConfiguration;
	}

	/**
	 * Does nothing until setupRunbookHandler has produced a handler. The field is volatile, so a
	 * handler set during startup is visible to later callers on other threads.
	 */
	public void switchRunbookOperationExecutionDisabled(boolean isDisabled) {
		if (runbookHandler != null) {
			runbookHandler.switchOperationExecutionDisabled(isDisabled);
		}
	}

	@Override
	protected AgentConfigManager createConfigManager(String controllerHost,
			int controllerPort, String machineInstanceID,
			IAgentScheduledExecutorService scheduler) {
		return new SystemAgentConfigManager(controllerHost, controllerPort, machineInstanceID, scheduler);
	}

	@Override
	protected void startServices() throws Exception {
		super.startServices();
		// When no registration is scheduled, no runbook handler or disable listener is installed,
		// and runbookHandler stays null.
		if (super.isRegistrationScheduled()) {
			setupRunbookHandler();
			registerConfigListeners();
		}
	}

	@Override
	@PostConstruct
	public void init() {
		super.init();
	}

	/**
	 * The cast needs getConfigManager to return the SystemAgentConfigManager that
	 * createConfigManager builds. Boolean.getBoolean is true only if the system property
	 * "orchestration-check-override" equals "true", ignoring case. A null handler from setup is
	 * not registered as a listener.
	 */
	private void setupRunbookHandler() {
		boolean isServiceDisabledByDefault = areServicesDisabledOnStartup();
		RunbookInitializer runbookInitializer = new RunbookInitializer(getBootStrapInfo(),
				getControllerInfo(),
				getAgentMonitorManager(),
				(SystemAgentConfigManager) getConfigManager(),
				getInstallDir(),
				Boolean.getBoolean("orchestration-check-override"),
				isServiceDisabledByDefault);
		runbookHandler = runbookInitializer.setup();
		if (runbookHandler != null) {
			AgentConfigManager configManager = getConfigManager();
			if (configManager != null) {
				configManager.registerConfigListener(runbookHandler);
			} else {
				getLogger().warn("Failed to register runbook handler as a config listener, configManager was null");
			}
		}
	}

	/**
	 * Returns after a warning when the config manager is null, so no listener is registered in
	 * that case.
	 */
	private void registerConfigListeners() {
		AgentConfigManager configManager = getConfigManager();
		if (configManager == null) {
			getLogger().warn("Failed to register monitor delegate as a config listener, config manager was null");
			return;
		}
		Set<IConfigurationListener> configListeners = getConfigListenersToBeRegistered();
		for (IConfigurationListener configListener : configListeners) {
			configManager.registerConfigListener(configListener);
		}
	}

	/**
	 * Returns a read-only set holding one listener, built over lifecycleObjects, which includes
	 * this agent.
	 */
	private Set<IConfigurationListener> getConfigListenersToBeRegistered() {
		Set<IConfigurationListener> configListeners = new HashSet<IConfigurationListener>();
		configListeners.add(new SystemAgentDisableAgentConfigurationListener(lifecycleObjects));
		return Collections.unmodifiableSet(configListeners);
	}

	@Override
	public String getName() {
		return "Machine Agent";
	}

	@Override
	public AgentType getAgentType() {
		return AgentType.MACHINE_AGENT;
	}
	
	/**
	 * The base agent switches first, then the runbook handler (skipped while it is null), then the
	 * node monitor manager.
	 */
	@Override
	public void switchDisabled(boolean isDisabled) {
		super.switchDisabled(isDisabled);
		switchRunbookOperationExecutionDisabled(isDisabled);
		getAgentMonitorManager().getNodeMonitorManager().switchDisabled(isDisabled);
	}

	@Override
	public void lifecycleStart() {
		switchDisabled(false);
	}

	@Override
	public void lifecycleStop() {
		switchDisabled(true);
	}
}
