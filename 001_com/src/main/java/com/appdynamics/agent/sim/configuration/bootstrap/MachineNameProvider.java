/*
 * Guice provider that re-reads the bootstrap configuration on each get() call, so a later
 * configured name is picked up, and otherwise returns the host id injected at construction.
 */
package com.appdynamics.agent.sim.configuration.bootstrap;

import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.appdynamics.sim.agent.extensions.api.HostId;
import com.google.inject.Inject;
import com.google.inject.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Supplies the machine name. A null or empty configured name falls back to the host id.
 */
class MachineNameProvider implements Provider<String> {
    private static final Logger log = LoggerFactory.getLogger(MachineNameProvider.class);

    BootstrapConfiguration configuration;
    /**
     * Set once from the injected host id and only returned as the fallback.
     */
    String defaultMachineName;

    @Inject
    MachineNameProvider(BootstrapConfiguration configuration, @HostId String hostId) {
        this.configuration = configuration;
        this.defaultMachineName = hostId;
    }

    @Override
    public String get() {
        String machineName = configuration.getMachineName();
        // Only null or zero length triggers the fallback; a blank name such as " " is returned
        // unchanged.
        if (machineName == null || machineName.isEmpty()) {
            machineName = defaultMachineName;
        }
        return machineName;
    }

}
