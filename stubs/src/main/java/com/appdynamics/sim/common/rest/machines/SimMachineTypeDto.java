// Stand-in for the maker's shared machine-monitoring library, which cannot be had: the kind of machine an agent registers.
package com.appdynamics.sim.common.rest.machines;

public enum SimMachineTypeDto {
    CONTAINER_AWARE,
    PHYSICAL
}
