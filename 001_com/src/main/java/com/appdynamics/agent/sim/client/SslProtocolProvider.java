package com.appdynamics.agent.sim.client;

import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.google.inject.Inject;
import com.google.inject.Provider;

/**
 * Supplies the configured SSL protocol, or null to use the JRE's default.
 */
class SslProtocolProvider implements Provider<String> {
    private final BootstrapConfiguration configuration;

    @Inject
    SslProtocolProvider(BootstrapConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public String get() {
        return configuration.getSslProtocol();
    }
}
