/*
 * Stores named machine values of type T in three layers and merges them into one read-only map on
 * toMap. The layers are fixed initial values, a cache updated through put, and fixed permanent
 * values. The constructor flattens each of the two fixed layers from a set of maps once.
 */
package com.appdynamics.agent.sim.machineKeyValue;

import com.google.common.cache.Cache;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

@EqualsAndHashCode
@ToString
@Slf4j
public class MachineKeyValueImpl<T> implements MachineKeyValue<T> {
    private final Cache<String, T> keyValueCache;
    private final ImmutableMap<String, T> initialKeyValues;
    private final ImmutableMap<String, T> permanentKeyValues;

    public MachineKeyValueImpl(Cache<String, T> keyValueCache,
                               Set<Map<String, T>> initialKeyValues,
                               Set<Map<String, T>> permanentKeyValues) {
        this.keyValueCache = keyValueCache;

        ImmutableMap.Builder<String, T> initialPropsBuilder = ImmutableMap.builder();
        for (Map<String, T> initVal : initialKeyValues) {
            initialPropsBuilder.putAll(initVal);
        }
        // ImmutableMap.Builder rejects duplicate keys, so build throws if two maps in the set
        // share a key; the permanent set below follows the same rule.
        this.initialKeyValues = initialPropsBuilder.build();

        ImmutableMap.Builder<String, T> permanentPropsBuilder = ImmutableMap.builder();
        for (Map<String, T> permanentValue : permanentKeyValues) {
            permanentPropsBuilder.putAll(permanentValue);
        }
        this.permanentKeyValues = permanentPropsBuilder.build();
    }

    @Override
    public void put(String name, T value) {
        keyValueCache.put(name, value);
    }

    @Override
    public Map<String, T> toMap() {
        // Order matters here. The above initialKeyValues should have lowest priorities. Then the most updated values,
        // and then finally the permanentKeyValues.
        Map<String, T> keyValueMap = new HashMap<String, T>(this.initialKeyValues);
        keyValueMap.putAll(keyValueCache.asMap());
        keyValueMap.putAll(this.permanentKeyValues);

        // For key k with initial 1, cached 2 and permanent 3 the result holds 3; without the
        // permanent entry it holds 2, and with only the initial entry it holds 1.
        return ImmutableMap.copyOf(keyValueMap);
    }


}
