package com.appdynamics.agent.sim.configuration.bootstrap;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.List;

/**
 * Supplies the machine hierarchy of the configured machine path, without the machine name.
 */
class MachineHierarchyProvider implements Provider<List<String>> {
    private final BootstrapConfiguration configuration;

    @Inject
    MachineHierarchyProvider(BootstrapConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public List<String> get() {
        return configuration.getMachineHierarchy();
    }
}
