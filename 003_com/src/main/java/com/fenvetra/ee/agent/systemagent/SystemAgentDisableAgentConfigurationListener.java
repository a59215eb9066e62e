/*
 * Listens to polled configuration and starts or stops every lifecycle object when the
 * stop-reporting flag changes. A value that repeats the last one does nothing, so lifecycle calls
 * happen only on changes. It casts each request to SystemAgentPollingConfigurationRequest, so a
 * request of another type raises ClassCastException.
 */
package com.fenvetra.ee.agent.systemagent;

import com.fenvetra.ee.config.IConfigurationListener;
import com.fenvetra.ee.config.IConfigurationRequest;
import com.fenvetra.ee.rest.controller.request.SystemAgentPollingConfigurationRequest;

import java.util.Set;

import lombok.NonNull;

public class SystemAgentDisableAgentConfigurationListener implements IConfigurationListener {

	private final Set<ILifecycleObject> lifecycleObjects;

	/**
	 * Starting at false matches an agent whose services start enabled: a first config that asks to
	 * stop stops every lifecycle object, and a first config that allows reporting changes nothing.
	 */
	private volatile boolean isAgentDisabled = false;

	public SystemAgentDisableAgentConfigurationListener(@NonNull Set<ILifecycleObject> lifecycleObjects) {
		// A null set is rejected at once with a NullPointerException that names the parameter.
		if (lifecycleObjects == null) {
			throw new NullPointerException("lifecycleObjects");
		}
		this.lifecycleObjects = lifecycleObjects;
	}

	@Override
	public void configurationChanged(IConfigurationRequest configRequest) {
		SystemAgentPollingConfigurationRequest systemAgentConfigRequest = (SystemAgentPollingConfigurationRequest) configRequest;
		boolean isAgentDisabledConfig = systemAgentConfigRequest.isStopAgentFromReporting();
		// For flags true, true, false this stops everything, does nothing, then starts everything.
		// The new flag is stored only after the switch, so if a lifecycle call throws, the next
		// config with the same flag tries again.
		if (isAgentDisabledConfig != isAgentDisabled) {
			switchSystemAgentDisabled(isAgentDisabledConfig);
			isAgentDisabled = isAgentDisabledConfig;
		}
	}

	@Override
	public void setLastUpdatedConfiguration(IConfigurationRequest configRequest) {

	}

	/**
	 * Objects are visited in set order; for SystemAgent's set that puts the agent first.
	 */
	private void switchSystemAgentDisabled(boolean isDisabled) {
		for (ILifecycleObject lifecycleObject : lifecycleObjects) {
			if (isDisabled) {
				lifecycleObject.lifecycleStop();
			} else {
				lifecycleObject.lifecycleStart();
			}
		}
	}
}
