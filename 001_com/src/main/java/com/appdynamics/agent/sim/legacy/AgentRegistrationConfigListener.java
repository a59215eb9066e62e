package com.appdynamics.agent.sim.legacy;

import com.appdynamics.sim.common.biz.shared.machines.AgentRegistrationConfig;
import com.appdynamics.voltron.configuration.ConfigurationListener;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;

import lombok.extern.slf4j.Slf4j;

/**
 * A Listener class that will be called whenever there is a config update sent
 * for the config named _agentRegistrationConfig. Each update is handed to the
 * {@link LegacyAgentRegistrationStateManager}.
 */
@Slf4j
class AgentRegistrationConfigListener implements ConfigurationListener<AgentRegistrationConfig> {

    private final LegacyAgentRegistrationStateManager stateManager;

    @Inject
    @VisibleForTesting
    AgentRegistrationConfigListener(LegacyAgentRegistrationStateManager stateManager) {
        this.stateManager = stateManager;
    }

    /**
     * configName is ignored because this listener is bound only to _agentRegistrationConfig; every
     * update, including repeats, is passed on unchanged.
     */
    @Override
    public void apply(String configName, AgentRegistrationConfig configuration) {
        stateManager.updateState(configuration);
    }
}
