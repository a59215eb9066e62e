/*
 * Builds MachineProperties from the injected cache and the initial and permanent map sets,
 * wrapping a MachineKeyValueImpl in DefaultMachineProperties.
 */
package com.appdynamics.agent.sim.properties;

import com.appdynamics.agent.sim.machineKeyValue.MachineKeyValueImpl;
import com.appdynamics.sim.agent.extensions.api.machines.MachineProperties;
import com.google.common.cache.Cache;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;
import java.util.Set;

import lombok.NonNull;

/**
 * Provides the {@link MachineProperties}
 */
public class MachinePropertiesProvider implements Provider<MachineProperties> {

    private final Cache<String, String> propertyCache;
    private final Set<Map<String, String>> initialProperties;
    private final Set<Map<String, String>> permanentProperties;

    @Inject
    public MachinePropertiesProvider(@MachinePropertyCache @NonNull Cache<String, String> propertyCache,
                                     @InitialMachineProperties @NonNull Set<Map<String, String>> initialProperties,
                                     @PermanentMachineProperties @NonNull Set<Map<String, String>> permanentProperties) {
        this.propertyCache = propertyCache;
        this.initialProperties = initialProperties;
        this.permanentProperties = permanentProperties;
    }

    @Override
    public MachineProperties get() {
        // Each call makes a new wrapper over the same cache and sets; the module's singleton scope
        // limits this to one call per injector.
        return new DefaultMachineProperties(new MachineKeyValueImpl<>(propertyCache, initialProperties, permanentProperties));
    }
}
