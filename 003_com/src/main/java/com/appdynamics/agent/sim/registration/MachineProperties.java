/*
 * Holds the machine's properties in a concurrent map, seeded from every map in the injected
 * initial set and changed one entry at a time by updateProperty. toMap returns a copy, so a reader
 * such as the registration task gets a snapshot that later updates do not alter.
 */
package com.appdynamics.agent.sim.registration;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;

@EqualsAndHashCode
@ToString
class MachineProperties implements IMachineProperties {
    private final Map<String, String> propertyMap = new ConcurrentHashMap<>();
    private final AtomicLong lastUpdate = new AtomicLong(System.currentTimeMillis());

    @Inject
    MachineProperties(@InitialMachineProperties @NonNull Set<Map<String, String>> initialValues) {
        // When two initial maps share a key, the map iterated later wins, so the result depends on
        // the set's iteration order.
        for (Map<String, String> initVal : initialValues) {
            this.propertyMap.putAll(initVal);
        }
    }

    @Override
    public void updateProperty(String name, String value) {
        // ConcurrentHashMap rejects null keys and values, so a null name or value throws
        // NullPointerException here.
        this.propertyMap.put(name, value);
        lastUpdate.set(System.currentTimeMillis());
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> resultMap = new HashMap<>();
        for (Map.Entry<String, String> entry : this.propertyMap.entrySet()) {
            resultMap.put(entry.getKey(), entry.getValue());
        }

        return resultMap;
    }
}
