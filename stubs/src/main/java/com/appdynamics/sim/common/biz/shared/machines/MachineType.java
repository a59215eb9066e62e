// Stand-in for the maker's shared machine-monitoring library, which cannot be had: whether a machine agent watches containers.
package com.appdynamics.sim.common.biz.shared.machines;

public enum MachineType {
    NON_CONTAINER_MACHINE_AGENT,
    DOCKER_MACHINE_AGENT
}
