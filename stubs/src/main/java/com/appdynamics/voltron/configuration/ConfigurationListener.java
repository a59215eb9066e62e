// Stand-in for the maker's application framework library, which cannot be had: receives each value written under a configuration name.
package com.appdynamics.voltron.configuration;

public interface ConfigurationListener<T> {
    void apply(String configName, T configuration);
}
