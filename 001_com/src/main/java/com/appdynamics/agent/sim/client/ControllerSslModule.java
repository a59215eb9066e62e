/*
 * Supplies the SSL settings that FeignSslClientModule asks for by overriding each of its configure
 * hooks to bind that setting to its own Guice provider class instead of a fixed value. Because
 * each binding names a provider class, the value comes from that provider's get() when Guice
 * provisions it. KeyStorePathProvider, for example, reads bootstrap configuration and checks files
 * on disk at that point.
 */
package com.appdynamics.agent.sim.client;

import com.appdynamics.voltron.rest.client.ssl.FeignSslClientModule;
import com.google.common.base.Optional;
import com.google.inject.Key;
import com.google.inject.binder.LinkedBindingBuilder;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

class ControllerSslModule extends FeignSslClientModule {
    /**
     * Passes the binding keys for the optional hostname verifier and SSL context unchanged to the
     * base module.
     */
    ControllerSslModule(final Key<Optional<HostnameVerifier>> hostnameVerifierKey,
                        final Key<Optional<SSLContext>> sslContextKey) {
        super(hostnameVerifierKey, sslContextKey);
    }

    @Override
    protected void configureFullChainValidationEnabled(final LinkedBindingBuilder<Boolean> bind) {
        bind.toProvider(FullChainValidationEnabledProvider.class);
    }

    @Override
    protected void configureTrustStorePath(final LinkedBindingBuilder<Optional<String>> bind) {
        bind.toProvider(TrustStorePathProvider.class);
    }

    @Override
    protected void configureTrustStorePassword(final LinkedBindingBuilder<Optional<String>> bind) {
        bind.toProvider(TrustStorePasswordProvider.class);
    }

    /**
     * When a configured key store cannot be read, KeyStorePathProvider throws a
     * ProvisionException, and the error appears when this binding is provisioned.
     */
    @Override
    protected void configureKeyStorePath(final LinkedBindingBuilder<Optional<String>> bind) {
        bind.toProvider(KeyStorePathProvider.class);
    }

    @Override
    protected void configureKeyStorePassword(final LinkedBindingBuilder<Optional<String>> bind) {
        bind.toProvider(KeyStorePasswordProvider.class);
    }

    @Override
    protected void configureKeyStorePrivateKeyPassword(final LinkedBindingBuilder<Optional<String>> bind) {
        bind.toProvider(KeyStorePrivateKeyPasswordProvider.class);
    }

    @Override
    protected void configureClientAuthenticationEnabled(final LinkedBindingBuilder<Boolean> bind) {
        bind.toProvider(ClientAuthenticationEnabledProvider.class);
    }

    /**
     * The protocol is bound as a plain String, unlike the path and password settings, which are
     * Optional.
     */
    @Override
    protected void configureSslProtocol(LinkedBindingBuilder<String> bind) {bind.toProvider(SslProtocolProvider.class);}
}
