/*
 * Builds DefaultMachineTags instances from a caller-supplied map of source tag maps. Each instance
 * gets the injected GlobalTagsConfigsDecider, so all of them read the same switch, cap and length
 * limits.
 */
package com.appdynamics.agent.sim.tags;

import com.google.common.collect.SetMultimap;
import com.google.inject.Inject;

import java.util.Map;

public class DefaultMachineTagsFactory {

    private final GlobalTagsConfigsDecider globalTagsConfigsDecider;
    
    @Inject
    public DefaultMachineTagsFactory(GlobalTagsConfigsDecider globalTagsConfigsDecider) {
        this.globalTagsConfigsDecider = globalTagsConfigsDecider;
    }
    
    public DefaultMachineTags create(final Map<MachineTagMapName, SetMultimap<String, String>> mapOfMachineTagMap) {
        return new DefaultMachineTags(mapOfMachineTagMap, globalTagsConfigsDecider);
    }
}
