package com.appdynamics.agent.sim.lightagent;

import com.google.inject.assistedinject.Assisted;

/**
 * Container agent factory to generate new agents
 *
 *
 */
public interface LightSystemAgentFactory {

    /**
     * @param machineInstanceId instance ID of the container machine associated with the agent
     * @param simMachineId SIM unique ID associated with the container
     * @return a new container system agent instance
     */
    LightSystemAgent create(@Assisted String machineInstanceId, @Assisted long simMachineId);

}
