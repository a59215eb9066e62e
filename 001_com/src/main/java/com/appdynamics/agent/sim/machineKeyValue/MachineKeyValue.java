package com.appdynamics.agent.sim.machineKeyValue;

import java.util.Map;

/**
 * Named values of the machine, such as its properties or its metadata.
 */
public interface MachineKeyValue<T> {

    void put(String name, T value);

    Map<String, T> toMap();
}
