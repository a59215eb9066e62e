/*
 * Adapts the Feign SSL client module for the controller client by sending each of its three SSL
 * settings (full-chain validation, key store path and protocol) to its own provider class, which
 * computes the value at injection time.
 */
package com.appdynamics.agent.sim.client;

import com.appdynamics.voltron.rest.client.ssl.FeignSslClientModule;
import com.google.common.base.Optional;
import com.google.inject.binder.LinkedBindingBuilder;

class ControllerSslModule extends FeignSslClientModule {
    @Override
    protected void configureFullChainValidationEnabled(LinkedBindingBuilder<Boolean> bind) {
        bind.toProvider(FullChainValidationEnabledProvider.class);
    }

    @Override
    protected void configureKeyStorePath(LinkedBindingBuilder<Optional<String>> bind) {
        bind.toProvider(KeyStorePathProvider.class);
    }

    @Override
    protected void configureSslProtocol(LinkedBindingBuilder<String> bind) {
        bind.toProvider(SslProtocolProvider.class);
    }
}
