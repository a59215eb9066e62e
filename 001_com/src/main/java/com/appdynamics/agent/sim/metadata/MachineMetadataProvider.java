/*
 * Builds a machine-metadata object on every get() call by wrapping a new MachineKeyValueImpl
 * around three injected pieces: a string-keyed cache and two sets of maps, one marked initial and
 * one marked permanent.
 */
package com.appdynamics.agent.sim.metadata;

import com.appdynamics.agent.sim.machineKeyValue.MachineKeyValueImpl;
import com.google.common.cache.Cache;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;
import java.util.Set;

import lombok.NonNull;

public class MachineMetadataProvider implements Provider<MachineMetadata> {
    private final Cache<String, Object> metadataCache;
    private final Set<Map<String, Object>> initialMetadata;
    private final Set<Map<String, Object>> permanentMetadata;

    @Inject
    public MachineMetadataProvider(
            @MachineMetadataCache @NonNull Cache<String, Object> metadataCache,
            @InitialMachineMetadata @NonNull Set<Map<String, Object>> initialMetadata,
            @PermanentMachineMetadata @NonNull Set<Map<String, Object>> permanentMetadata) {
        this.metadataCache = metadataCache;
        this.initialMetadata = initialMetadata;
        this.permanentMetadata = permanentMetadata;
    }

    @Override
    public MachineMetadata get() {
        // A new wrapper is made per call, but the same cache and set instances are passed to each
        // one, so every returned object is built on the same injected state.
        return new DefaultMachineMetadata(new MachineKeyValueImpl<Object>(metadataCache, initialMetadata, permanentMetadata));
    }
}
