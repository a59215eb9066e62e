/*
 * Single-method factory contract that produces a MachineProperties instance for a container.
 */
package com.appdynamics.agent.sim.lightagent;

import com.appdynamics.sim.agent.extensions.api.machines.MachineProperties;

interface ContainerPropertiesFactory {
    MachineProperties create();
}
