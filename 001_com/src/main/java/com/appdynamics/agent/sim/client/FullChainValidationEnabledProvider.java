/*
 * Hands the flag that enforces full SSL validation from the bootstrap configuration to injection.
 * The flag is read anew on every get call.
 */
package com.appdynamics.agent.sim.client;

import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.google.inject.Inject;
import com.google.inject.Provider;

/**
 * Tells whether the controller's certificate chain and host name are validated.
 */
class FullChainValidationEnabledProvider implements Provider<Boolean> {
    private final BootstrapConfiguration configuration;

    @Inject
    FullChainValidationEnabledProvider(BootstrapConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public Boolean get() {
        return configuration.getFullSslValidationEnforced();
    }
}
