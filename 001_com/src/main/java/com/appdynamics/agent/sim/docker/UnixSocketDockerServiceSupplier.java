/*
 * Builds a Docker service that talks to the engine through its unix socket. It uses the agent's
 * shared Jackson mapper and socket helper.
 */
package com.appdynamics.agent.sim.docker;

import com.appdynamics.agent.sim.configuration.AgentConfig;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Supplier;
import com.google.inject.Inject;

/**
 * Docker engine client that speaks HTTP over the engine's unix socket.
 */
class UnixSocketDockerServiceSupplier implements Supplier<DockerService> {

    private final ObjectMapper objectMapper;
    private final UnixSocketHttpUtils unixSocketHttpUtils;

    @Inject
    UnixSocketDockerServiceSupplier(@AgentConfig ObjectMapper objectMapper, UnixSocketHttpUtils unixSocketHttpUtils) {
        this.objectMapper = objectMapper;
        this.unixSocketHttpUtils = unixSocketHttpUtils;
    }

    @Override
    public DockerService get() {
        // A new service per call, with the same mapper and helper instances shared between
        // services.
        return UnixSocketDockerService.builder()
                .objectMapper(objectMapper)
                .unixSocketHttpUtils(unixSocketHttpUtils)
                .build();
    }
}
