/*
 * Turns the agent configuration directory into a URI for the inherited URI config provider to
 * monitor, and takes the main config polling period in milliseconds from the bootstrap
 * configuration. Both values come from singleton @MainConfig providers, and the two configure
 * hooks only link to those keys.
 */
package com.appdynamics.agent.sim.configuration.main;

import com.appdynamics.agent.sim.configuration.bootstrap.AgentConfigDir;
import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.appdynamics.voltron.configuration.providers.UriConfigProviderModule;
import com.google.inject.Key;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.binder.LinkedBindingBuilder;
import com.google.inject.multibindings.Multibinder;

import java.net.URI;
import java.nio.file.Paths;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class MainConfigurationProviderModule extends UriConfigProviderModule {

    @Override
    protected void configureMonitoredUris(Multibinder<URI> monitoredUriBinder) {
        // Adds to a set binding, so other modules can contribute more monitored URIs alongside
        // this one.
        monitoredUriBinder.addBinding().to(Key.get(URI.class, MainConfig.class));
    }

    @Override
    protected void configurePollingPeriod(LinkedBindingBuilder<Long> bindPollingPeriod) {
        bindPollingPeriod.to(Key.get(Long.class, MainConfig.class));
    }

    @Provides
    @Singleton
    @MainConfig
    private URI provideConfigurationDirUri(@AgentConfigDir String configDir) {
        // toUri yields an absolute file URI, resolving a relative directory against the working
        // directory.
        URI uri = Paths.get(configDir).toUri();
        log.debug("Monitoring configuration files in {}", uri);
        return uri;
    }

    @Provides
    @Singleton
    @MainConfig
    private Long provideConfigurationPollingPeriod(BootstrapConfiguration bootstrapConfiguration) {
        log.debug("Checking for configuration files every {} milliseconds",
                bootstrapConfiguration.getMainConfigUpdateIntervalMillis());
        // As a singleton, this is read once per injector, so later bootstrap changes don't alter
        // the period.
        return bootstrapConfiguration.getMainConfigUpdateIntervalMillis();
    }
}
