/*
 * Builds the controller base URL once, from the SSL flag, host and port in the bootstrap
 * configuration. get then returns that same string each time.
 */
package com.appdynamics.agent.sim.client;

import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.google.inject.Inject;
import com.google.inject.Provider;

/**
 * Supplies the controller's base URL, for example http://host:8090/controller; the services add
 * their own path to it.
 */
class ControllerUrlProvider implements Provider<String> {
    private final String url;

    @Inject
    ControllerUrlProvider(BootstrapConfiguration bootstrapConfiguration) {
        StringBuilder builder = new StringBuilder();
        // Boolean.TRUE.equals treats a null SSL flag as false, which selects http.
        if (Boolean.TRUE.equals(bootstrapConfiguration.getControllerSslEnabled())) {
            builder.append("https://");
        } else {
            builder.append("http://");
        }
        builder.append(bootstrapConfiguration.getControllerHost()).append(":").append(bootstrapConfiguration.getControllerPort())
                .append("/controller");
        // The URL is fixed at construction, so later changes to the configuration object are not
        // reflected.
        url = builder.toString();
    }

    @Override
    public String get() {
        return url;
    }
}
