package com.appdynamics.agent.sim.client;

import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Provider;

/**
 * Supplies the clear-text password of the key store, absent when none is configured.
 */
class KeyStorePasswordProvider implements Provider<Optional<String>> {
    private final BootstrapConfiguration configuration;

    @Inject
    KeyStorePasswordProvider(BootstrapConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public Optional<String> get() {
        return Optional.fromNullable(configuration.getKeyStorePassword());
    }
}
