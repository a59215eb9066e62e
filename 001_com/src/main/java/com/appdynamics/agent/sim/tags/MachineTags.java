/*
 * Holds per-source machine tag maps that can be replaced one at a time and read back merged.
 */
package com.appdynamics.agent.sim.tags;

import com.google.common.collect.SetMultimap;

public interface MachineTags {
    
    void updateTagMap(MachineTagMapName name, SetMultimap<String, String> machineTagMap);
    
    SetMultimap<String, String> toMap();
}
