// Stand-in for the maker's extensions framework library, which cannot be had: hands the agent's configuration system to extensions.
package com.appdynamics.voltron.extensions.bridges.configuration;

import com.appdynamics.voltron.configuration.ConfigurationWriter;
import com.appdynamics.voltron.configuration.providers.UriConfigMonitor;
import com.appdynamics.voltron.extensions.ExtensionBindingsProvider;
import com.appdynamics.voltron.extensions.ExtensionFrameworkBindingUtils;
import com.google.inject.AbstractModule;
import com.google.inject.Binder;
import com.google.inject.Inject;

/**
 * Binds the agent's configuration store and config-file monitor into every extension, so an
 * extension listens to the configurations of its conf folder and writes its own.
 */
public class ExtensionsConfigurationBridgeModule extends AbstractModule {
    @Override
    protected void configure() {
        ExtensionFrameworkBindingUtils.bindExtensionBindingsProvider(binder()).to(ConfigurationBindingsProvider.class);
    }

    private static class ConfigurationBindingsProvider implements ExtensionBindingsProvider {
        private final ConfigurationWriter configurationWriter;
        private final UriConfigMonitor uriConfigMonitor;

        @Inject
        private ConfigurationBindingsProvider(ConfigurationWriter configurationWriter, UriConfigMonitor uriConfigMonitor) {
            this.configurationWriter = configurationWriter;
            this.uriConfigMonitor = uriConfigMonitor;
        }

        @Override
        public void configure(String extensionId, Binder extensionBinder) {
            extensionBinder.bind(ConfigurationWriter.class).toInstance(configurationWriter);
            extensionBinder.bind(UriConfigMonitor.class).toInstance(uriConfigMonitor);
        }
    }
}
