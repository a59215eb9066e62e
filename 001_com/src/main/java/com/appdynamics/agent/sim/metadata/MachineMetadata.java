package com.appdynamics.agent.sim.metadata;

import java.util.Map;

/**
 * Metadata of the machine, sent to the controller after each registration.
 */
public interface MachineMetadata {

    Map<String, Object> toMap();
}
