/*
 * Exposes machine metadata as the map of the wrapped MachineKeyValue store; Lombok derives
 * equality, hash code and string form from that store.
 */
package com.appdynamics.agent.sim.metadata;

import com.appdynamics.agent.sim.machineKeyValue.MachineKeyValue;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Default implementation of MachineMetadata
 */
@ToString
@AllArgsConstructor
@EqualsAndHashCode
public class DefaultMachineMetadata implements MachineMetadata {

    private final MachineKeyValue<Object> machineKeyValue;

    @Override
    public Map<String, Object> toMap() {
        return machineKeyValue.toMap();
    }
}
