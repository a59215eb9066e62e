// Stand-in for the maker's application framework library, which cannot be had: binds the configuration listeners of a child context.
package com.appdynamics.voltron.configuration;

/**
 * For a context started after configurations were written: its listeners get the latest values
 * when it starts and let go of them when it stops, as every ConfigurationClientModule does.
 */
public abstract class DynamicConfigurationClientModule extends ConfigurationClientModule {
}
