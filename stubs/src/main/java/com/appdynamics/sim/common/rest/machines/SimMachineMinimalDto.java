// Stand-in for the maker's shared machine-monitoring library, which cannot be had: the machine as an agent registers it with the controller.
package com.appdynamics.sim.common.rest.machines;

import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Value;

@Value
public class SimMachineMinimalDto {
    String hostId;
    String machineName;
    List<String> hierarchy;
    Map<String, String> properties;
    Map<String, Set<String>> tags;
    GenericConfig agentConfig;
}
