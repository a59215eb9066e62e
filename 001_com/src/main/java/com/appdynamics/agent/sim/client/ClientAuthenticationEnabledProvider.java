/*
 * Hands the SSL client authentication flag from the bootstrap configuration to injection. The
 * value is read on every get call and is not cached here.
 */
package com.appdynamics.agent.sim.client;

import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.google.inject.Inject;
import com.google.inject.Provider;

/**
 * Tells whether the agent presents the key store's certificate to the controller.
 */
class ClientAuthenticationEnabledProvider implements Provider<Boolean> {
    private final BootstrapConfiguration configuration;

    @Inject
    ClientAuthenticationEnabledProvider(BootstrapConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public Boolean get() {
        return configuration.getSslClientAuthenticationEnabled();
    }
}
