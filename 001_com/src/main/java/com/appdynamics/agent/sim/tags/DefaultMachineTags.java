/*
 * Keeps tag maps from several sources, keyed by MachineTagMapName, and merges them on demand. Each
 * map passes through filterMapOfTag at construction and whenever updateTagMap replaces it, which
 * prefixes keys and drops over-long entries. toMap merges the stored maps into one immutable
 * multimap capped at the per-machine limit, or returns an empty map when tagging is off. The
 * switch and the cap are read from GlobalTagsConfigsDecider on every call.
 */
package com.appdynamics.agent.sim.tags;

import com.google.common.base.Predicate;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.SetMultimap;

import java.util.HashMap;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

@EqualsAndHashCode
@ToString
@Slf4j
public class DefaultMachineTags implements MachineTags {
    
    private final static SetMultimap<String, String> EMPTY_TAG_MAP = HashMultimap.create();

    /**
     * This is a HashMap built by filterMapOfTagMap, so toMap visits sources in hash order rather
     * than enum order, and that order decides which sources survive the cap.
     */
    private final Map<MachineTagMapName, SetMultimap<String, String>> mapOfMachineTagMap;

    private final GlobalTagsConfigsDecider globalTagsConfigsDecider;

    DefaultMachineTags(Map<MachineTagMapName, SetMultimap<String, String>> mapOfMachineTagMap,
                       GlobalTagsConfigsDecider globalTagsConfigsDecider) {
        this.globalTagsConfigsDecider = globalTagsConfigsDecider;
        this.mapOfMachineTagMap = filterMapOfTagMap(mapOfMachineTagMap);
    }

    @Override
    public void updateTagMap(MachineTagMapName name, SetMultimap<String, String> machineTagMap) {
        // Replaces any map already stored under the same name; the new map is prefixed and
        // filtered exactly as at construction.
        mapOfMachineTagMap.put(name, filterMapOfTag(name, machineTagMap));
    }

    @Override
    public SetMultimap<String, String> toMap() {
        if (globalTagsConfigsDecider.isTagEnabled()) {
            int currentTagsCount = 0;
            final int maxTagsLimit = globalTagsConfigsDecider.getMaxTagsPerMachine();
            final ImmutableSetMultimap.Builder<String, String> allMachineTagMapBuilder = ImmutableSetMultimap.builder();
            for (final SetMultimap<String, String> machineTagMap : mapOfMachineTagMap.values()) {
                // Check whether we can be fit whole MachineTagMap in the limit first
                if (machineTagMap.size() <= (maxTagsLimit - currentTagsCount)) {
                    allMachineTagMapBuilder.putAll(machineTagMap);
                    currentTagsCount += machineTagMap.size();
                }
                else {
                    for (final Map.Entry<String, String> tag : machineTagMap.entries()) {
                        // max tags reached, drop the rest of the tags
                        if (maxTagsLimit - currentTagsCount <= 0) {
                            break;
                        }
                        allMachineTagMapBuilder.put(tag.getKey(), tag.getValue());
                        currentTagsCount++;
                    }
                    // drop the rest of the tags if the limit hit
                    log.debug("Per machine tag limit hit. Dropping arbitrary tags to stay within the limit.");
                    break;
                }
            }
            return allMachineTagMapBuilder.build();
        }
        return EMPTY_TAG_MAP;
    }

    private Map<MachineTagMapName, SetMultimap<String, String>> filterMapOfTagMap(
            final Map<MachineTagMapName, SetMultimap<String, String>> originalMap) {
        final Map<MachineTagMapName, SetMultimap<String, String>> filterMapOfMachineTagMap = new HashMap<>();
        for (final Map.Entry<MachineTagMapName, SetMultimap<String, String>> machineTagMapEntry : originalMap.entrySet()) {
            final MachineTagMapName tagMapName = machineTagMapEntry.getKey();
            final SetMultimap<String, String> tagMap = machineTagMapEntry.getValue();

            filterMapOfMachineTagMap.put(tagMapName, filterMapOfTag(tagMapName, tagMap));
        }
        return filterMapOfMachineTagMap;
    }

    private SetMultimap<String, String> filterMapOfTag(final MachineTagMapName name,
                                                       final SetMultimap<String, String> originalMap) {
        final Predicate<Map.Entry<String, String>> tagLengthFilter = new Predicate<Map.Entry<String, String>>() {
            @Override
            public boolean apply(final Map.Entry<String, String> tagEntry) {
                // Lengths are measured on the prefixed key. Under the 255 limit, an AWS key gains
                // 4 characters (the prefix plus the delimiter), so it is dropped if the original
                // key is longer than 251.
                return globalTagsConfigsDecider.isTagWithinLengthLimit(tagEntry.getKey(), tagEntry.getValue());
            }
        };
        SetMultimap<String, String> prefixTagMap = originalMap;
        // The smart-agent map keeps its keys unprefixed even though its name carries an
        // integration name.
        if (name != MachineTagMapName.SMART_AGENT_INTEGRATION_TAG_MAP) {
            prefixTagMap = addIntegrationPrefix(name, originalMap);
        }
        // Guava's filterEntries returns a live view, not a copy, so later changes to the
        // underlying map show through. Where no prefix is added, that underlying map is the
        // caller's own.
        final SetMultimap<String, String> filteredMap = Multimaps.filterEntries(prefixTagMap, tagLengthFilter);
        if (!filteredMap.equals(prefixTagMap)) {
            log.debug("Dropping some tag(s) in {} due to tag exceeding length limit", name);
        }
        return filteredMap;
    }

    private SetMultimap<String, String> addIntegrationPrefix(final MachineTagMapName name,
                                                             final SetMultimap<String, String> originalMap) {
        SetMultimap<String, String> prefixTagMap = originalMap;
        // Names with no integration name, such as SERVER_MONITOR_CONFIG_TAG_MAP, return the map
        // unchanged.
        if (name.getIntegrationName() != null) {
            prefixTagMap = HashMultimap.create();
            String prefix = name.getIntegrationName();

            for (final Map.Entry<String, String> tag : originalMap.entries()) {
                // Each key becomes the integration name, the TagConstants delimiter, then the
                // original key. The result goes into a new HashMultimap, so the caller's map is
                // left untouched.
                prefixTagMap.put(TagConstants.getPrefixIntegrationWithTagKey(prefix, tag.getKey()), tag.getValue());
            }
        }
        return prefixTagMap;
    }
}
