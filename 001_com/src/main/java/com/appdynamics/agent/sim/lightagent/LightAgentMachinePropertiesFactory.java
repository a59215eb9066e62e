/*
 * Builds MachineProperties for a light agent by wrapping a MachineKeyValueImpl in
 * DefaultMachineProperties; the MachineKeyValueImpl is backed by a cache from the @LightAgent
 * provider.
 */
package com.appdynamics.agent.sim.lightagent;

import com.appdynamics.agent.sim.machineKeyValue.MachineKeyValueImpl;
import com.appdynamics.agent.sim.properties.DefaultMachineProperties;
import com.appdynamics.sim.agent.extensions.api.machines.MachineProperties;
import com.google.common.cache.Cache;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Collections;

class LightAgentMachinePropertiesFactory implements ContainerPropertiesFactory {
    private final Provider<Cache<String, String>> cacheProvider;
    @Inject
    public LightAgentMachinePropertiesFactory(@LightAgent Provider<Cache<String, String>> cacheProvider) {
        this.cacheProvider = cacheProvider;
    }

    @Override
    public MachineProperties create() {
        // The provider is asked on every create call, and both set arguments are empty immutable
        // sets.
        return new DefaultMachineProperties(
                new MachineKeyValueImpl(
                        cacheProvider.get(),
                        Collections.emptySet(),
                        Collections.emptySet()));
    }
}
