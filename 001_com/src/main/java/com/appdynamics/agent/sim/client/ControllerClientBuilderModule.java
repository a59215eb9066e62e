/*
 * Configures the Feign client for the named controller connection by overriding each hook of the
 * base builder module. The base URL and proxy settings come from providers kept as singletons, and
 * SSL and the client implementation come from dedicated modules. Retry and gzip settings are
 * derived from BootstrapConfiguration.
 */
package com.appdynamics.agent.sim.client;

import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.appdynamics.voltron.rest.client.FeignClientBuilderModule;
import com.appdynamics.voltron.rest.client.ProxyConfig;
import com.google.common.base.Optional;
import com.google.inject.BindingAnnotation;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.google.inject.binder.LinkedBindingBuilder;

import feign.Client;
import feign.Retryer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

public class ControllerClientBuilderModule extends FeignClientBuilderModule {
    public ControllerClientBuilderModule(String clientName) {
        super(clientName);
    }

    @Override
    protected void configureBaseUrl(LinkedBindingBuilder<String> linkedBindingBuilder) {
        // The singleton scope means the controller URL is resolved once and then reused by every
        // request from this client.
        linkedBindingBuilder
                .toProvider(ControllerUrlProvider.class)
                .in(Scopes.SINGLETON);
    }

    @Override
    protected Module buildSslModule(Key<Optional<HostnameVerifier>> keyForHostnameVerifier,
                                    Key<Optional<SSLContext>> keyForSSLContext) {
        return new ControllerSslModule(keyForHostnameVerifier, keyForSSLContext);
    }

    @Override
    protected void configureProxy(LinkedBindingBuilder<Optional<ProxyConfig>> bind) {
        bind.toProvider(ControllerProxyProvider.class)
                .in(Scopes.SINGLETON);
    }

    /**
     * No scope is given here, so each injection constructs a fresh ControllerRetryer from the
     * current bootstrap values.
     */
    @Override
    protected void configureRetryer(LinkedBindingBuilder<Retryer> bind) {
        bind.to(ControllerRetryer.class);
    }

    @Override
    protected Module buildClientImplModule(Key<Client> keyForClient) {
        return new ControllerClientImplModule(keyForClient);
    }

    /**
     * Exposes the configuration flag under a private binding annotation so it does not clash with
     * other boolean bindings.
     */
    @Provides
    @ControllerClientGzipEnabled
    private boolean provideGzipEnabled(BootstrapConfiguration bootstrapConfiguration) {
        return bootstrapConfiguration.getClientGzipEnabled();
    }

    @Override
    protected void configureGzipCompression(LinkedBindingBuilder<Boolean> bindGzipEnabled) {
        // Boolean.TYPE is the primitive boolean type, so this key matches the value returned by
        // provideGzipEnabled above.
        bindGzipEnabled.to(Key.get(Boolean.TYPE, ControllerClientGzipEnabled.class));
    }

    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @BindingAnnotation
    @Retention(RetentionPolicy.RUNTIME)
    @interface ControllerClientGzipEnabled {
    }
}
