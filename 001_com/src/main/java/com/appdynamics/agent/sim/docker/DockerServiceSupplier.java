package com.appdynamics.agent.sim.docker;

import com.google.common.base.Supplier;
import com.google.inject.Inject;

/**
 * Hands out the Docker engine client that fits the configured engine URL: the unix socket one for
 * unix:// URLs, the TCP one otherwise. Nothing here contacts the engine, so it may be called while
 * Docker monitoring is off.
 */
class DockerServiceSupplier implements Supplier<DockerService> {

    private final Supplier<String> dockerUrlSupplier;
    private final UnixSocketDockerServiceSupplier unixSocketDockerServiceSupplier;
    private final TcpDockerServiceSupplier tcpDockerServiceSupplier;
    private DockerService dockerService;

    @Inject
    DockerServiceSupplier(@DockerEngine Supplier<String> dockerUrlSupplier,
                          UnixSocketDockerServiceSupplier unixSocketDockerServiceSupplier,
                          TcpDockerServiceSupplier tcpDockerServiceSupplier) {
        this.dockerUrlSupplier = dockerUrlSupplier;
        this.unixSocketDockerServiceSupplier = unixSocketDockerServiceSupplier;
        this.tcpDockerServiceSupplier = tcpDockerServiceSupplier;
    }

    @Override
    public synchronized DockerService get() {
        if (dockerService == null) {
            if (dockerUrlSupplier.get().startsWith(UnixSocketHttpUtils.UNIX_SOCKET_SPEC)) {
                dockerService = unixSocketDockerServiceSupplier.get();
            } else {
                dockerService = tcpDockerServiceSupplier.get();
            }
        }
        return dockerService;
    }
}
