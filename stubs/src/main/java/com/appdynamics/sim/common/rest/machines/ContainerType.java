// Stand-in for the maker's shared machine-monitoring library, which cannot be had: whether a container runs an APM agent.
package com.appdynamics.sim.common.rest.machines;

public enum ContainerType {
    APM,
    NON_APM
}
