/*
 * Hands the Docker engine URL from the bootstrap configuration to whatever needs it.
 */
package com.appdynamics.agent.sim.docker;

import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.google.common.base.Supplier;
import com.google.inject.Inject;

/**
 * The configured Docker engine URL, such as unix:///var/run/docker.sock or http://host:2375.
 */
class DockerEngineUrlSupplier implements Supplier<String> {

    private final BootstrapConfiguration config;

    @Inject
    DockerEngineUrlSupplier(BootstrapConfiguration config) {
        this.config = config;
    }

    @Override
    public String get() {
        // Read on every call. DockerServiceSupplier checks this value once to choose and cache its
        // client.
        return config.getDockerEngineUrl();
    }
}
