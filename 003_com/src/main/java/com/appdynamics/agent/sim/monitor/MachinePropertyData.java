package com.appdynamics.agent.sim.monitor;

import lombok.Value;

/**
 * The name and value of a machine property read from a monitor's output line.
 */
@Value
class MachinePropertyData {
    String name;
    String value;
}
