/*
 * Builds the MachineTags instance from every initial tag-map set bound under InitialMachineTags.
 * The sets are flattened into one map keyed by source name and handed, with the decider, to a new
 * DefaultMachineTags, which prefixes and filters them.
 */
package com.appdynamics.agent.sim.tags;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.SetMultimap;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.NonNull;

public class MachineTagsProvider implements Provider<MachineTags> {

    private final Set<Map<MachineTagMapName, SetMultimap<String, String>>> initialTags;

    private final GlobalTagsConfigsDecider globalTagsConfigsDecider;

    @Inject
    public MachineTagsProvider(@InitialMachineTags @NonNull Set<Map<MachineTagMapName, SetMultimap<String, String>>> initialTags,
                               GlobalTagsConfigsDecider globalTagsConfigsDecider) {
        this.initialTags = initialTags;
        this.globalTagsConfigsDecider = globalTagsConfigsDecider;
    }

    @Override
    public MachineTags get() {

        final Map<MachineTagMapName, SetMultimap<String, String>> combinedMachineTagMap = combineMachineTagMapsFromInitialTags();

        return new DefaultMachineTags(combinedMachineTagMap, globalTagsConfigsDecider);
    }
    
    @VisibleForTesting
    Map<MachineTagMapName, SetMultimap<String, String>> combineMachineTagMapsFromInitialTags() {
        // When two contributed maps share a source name, the later one in the set's iteration
        // replaces the earlier rather than merging with it. ConcurrentHashMap also throws on a
        // null name or a null tag map.
        final Map<MachineTagMapName, SetMultimap<String, String>> mapOfMachineTagMap = new ConcurrentHashMap<>();

        for (final Map<MachineTagMapName, SetMultimap<String, String>> machineTagMap : initialTags) {
            mapOfMachineTagMap.putAll(machineTagMap);
        }
        return mapOfMachineTagMap;
    }

}
