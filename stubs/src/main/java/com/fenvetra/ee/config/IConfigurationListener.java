// Stand-in for the maker's configuration library, which cannot be had: a listener for configuration polled from the controller.
package com.fenvetra.ee.config;

public interface IConfigurationListener {
    void configurationChanged(IConfigurationRequest configRequest);

    void setLastUpdatedConfiguration(IConfigurationRequest configRequest);
}
