package com.appdynamics.agent.sim.properties;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Provider;

import java.util.Map;

/**
 * Supplies the operating system properties that the JVM reports, as defaults until monitors
 * report their own values.
 */
class MachineAgentDefaultPropertiesProvider implements Provider<Map<String, String>> {

    @Override
    public Map<String, String> get() {
        ImmutableMap.Builder<String, String> propertyBuilder = ImmutableMap.builder();
        putIfPresent(propertyBuilder, "OS|Kernel|Name", System.getProperty("os.name"));
        putIfPresent(propertyBuilder, "OS|Kernel|Release", System.getProperty("os.version"));
        putIfPresent(propertyBuilder, "OS|Architecture", System.getProperty("os.arch"));
        return propertyBuilder.build();
    }

    private static void putIfPresent(ImmutableMap.Builder<String, String> propertyBuilder, String name, String value) {
        // ImmutableMap rejects null values.
        if (value != null) {
            propertyBuilder.put(name, value);
        }
    }
}
