// Stand-in for the maker's extensions framework library, which cannot be had: runs the extensions the configuration names.
package com.appdynamics.voltron.extensions;

import com.appdynamics.voltron.configuration.ConfigurationClientModule;
import com.appdynamics.voltron.configuration.DynamicConfigurationClientModule;
import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

/**
 * Listens to the configuration named in the constructor, an {@link ExtensionsConfiguration}. Each
 * extension is a set of jars with its own class loader; the Guice modules its jars declare in
 * {@code META-INF/services/com.google.inject.Module} make up its injector, together with what every
 * bound {@link ExtensionBindingsProvider} binds. The extensions run while this module's injector
 * runs.
 */
public class ExtensionsModule extends AbstractModule {
    private final String containerConfigName;
    private final boolean dynamic;

    /**
     * @param dynamic whether this module is installed in a child injector, whose config listeners
     *                come and go with it
     */
    public ExtensionsModule(String containerConfigName, boolean dynamic) {
        this.containerConfigName = containerConfigName;
        this.dynamic = dynamic;
    }

    @Override
    protected void configure() {
        Multibinder.newSetBinder(binder(), ExtensionBindingsProvider.class);
        bind(ExtensionsContainer.class).asEagerSingleton();
        if (dynamic) {
            install(new DynamicConfigurationClientModule() {
                @Override
                protected void configureListenersAndValidators() {
                    bindConfigListener(containerConfigName, ExtensionsConfiguration.class).to(ExtensionsContainer.class);
                }
            });
        } else {
            install(new ConfigurationClientModule() {
                @Override
                protected void configureListenersAndValidators() {
                    bindConfigListener(containerConfigName, ExtensionsConfiguration.class).to(ExtensionsContainer.class);
                }
            });
        }
    }
}
