/*
 * Supplies a machine property map holding the injected hostname under "Hostname", or an empty map
 * when the hostname is null, so the key is left out rather than mapped to null.
 */
package com.appdynamics.agent.sim.registration;

import com.appdynamics.sim.agent.extensions.api.Hostname;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

public class MachineAgentHostnameProvider implements Provider<Map<String, String>> {
    private final String hostname;

    @Inject
    MachineAgentHostnameProvider(@Hostname String hostname) {
        this.hostname = hostname;
    }

    @Override
    public Map<String, String> get() {
        ImmutableMap.Builder<String, String> propertyBuilder = ImmutableMap.builder();
        if (hostname != null) {
            propertyBuilder.put("Hostname", hostname);
        }
        return propertyBuilder.build();
    }
}
