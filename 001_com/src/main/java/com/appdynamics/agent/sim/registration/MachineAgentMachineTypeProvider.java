/*
 * Supplies a one-entry machine property map whose "AppDynamics|Machine Type" value records whether
 * the agent runs as a container agent.
 */
package com.appdynamics.agent.sim.registration;

import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.appdynamics.sim.common.biz.shared.machines.MachineType;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

public class MachineAgentMachineTypeProvider implements Provider<Map<String, String>> {
    private final BootstrapConfiguration configuration;

    @Inject
    MachineAgentMachineTypeProvider(BootstrapConfiguration bootstrapConfiguration) {
        configuration = bootstrapConfiguration;
    }

    @Override
    public Map<String, String> get() {
        ImmutableMap.Builder<String, String> propertyBuilder = ImmutableMap.builder();
        // Either flag enabled selects DOCKER_MACHINE_AGENT; only both disabled give
        // NON_CONTAINER_MACHINE_AGENT. For example, Docker off with containerd on still yields
        // DOCKER_MACHINE_AGENT.
        MachineType machineType = !configuration.getDockerEnabled() && !configuration.getContainerdEnabled() ?
                MachineType.NON_CONTAINER_MACHINE_AGENT : MachineType.DOCKER_MACHINE_AGENT;
        propertyBuilder.put("AppDynamics|Machine Type", machineType.toString());
        return propertyBuilder.build();
    }
}
