/*
 * Receives AgentRegistrationConfig updates and passes each one, whatever its config name, to the
 * shared SecondStageSystem, which decides whether to restart.
 */
package com.appdynamics.agent.sim.main;

import com.appdynamics.sim.common.biz.shared.machines.AgentRegistrationConfig;
import com.appdynamics.voltron.configuration.ConfigurationListener;
import com.google.inject.Inject;

/**
 * Forwards every agent registration config update. SecondStageSystem restarts only when the
 * machine id changes.
 */
class SecondStageRegistrationListener implements ConfigurationListener<AgentRegistrationConfig> {
    private final SecondStageSystem secondStageSystem;

    @Inject
    SecondStageRegistrationListener(SecondStageSystem secondStageSystem) {
        this.secondStageSystem = secondStageSystem;
    }

    @Override
    public void apply(String configName, AgentRegistrationConfig configuration) {
        // configName is ignored, and even an unchanged config is forwarded, so SecondStageSystem
        // must tolerate repeats.
        secondStageSystem.apply(configuration);
    }
}
