package com.appdynamics.agent.sim.legacy;

import com.appdynamics.sim.common.biz.shared.machines.AgentRegistrationConfig;

/**
 * Implementations receive each registration config update from AgentRegistrationConfigListener.
 */
interface LegacyAgentRegistrationStateManager {

    /**
     * Updates the registration state of the agent hosted on this machine.
     *
     * @param configuration The received agent registration configuration.
     */
    void updateState(AgentRegistrationConfig configuration);
}
