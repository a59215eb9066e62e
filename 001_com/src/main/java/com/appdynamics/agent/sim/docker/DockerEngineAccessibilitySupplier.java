/*
 * Works out once whether the Docker engine can be reached and caches the answer for the life of
 * the instance. The first get checks the OS through DockerUtils, which passes only on Linux. It
 * then asks the injected DockerService for server info. A non-null reply means accessible; a null
 * reply or any exception means not accessible. Later calls return the cached Boolean without
 * another request.
 */
package com.appdynamics.agent.sim.docker;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import com.appdynamics.agent.sim.docker.model.ServerDto;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Supplier;
import com.google.inject.Inject;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.SystemUtils;

@Slf4j
public class DockerEngineAccessibilitySupplier implements Supplier<Boolean> {
    /**
     * Null means not yet checked. Once set to TRUE or FALSE it is never cleared, so an engine
     * started later is not detected by this instance.
     */
    private Boolean dockerEngineAccessible;
    private final Supplier<DockerService> dockerServiceSupplier;

    @Inject
    public DockerEngineAccessibilitySupplier(Supplier<DockerService> dockerServiceSupplier) {
        this.dockerServiceSupplier = dockerServiceSupplier;
    }

    @Override
    public Boolean get() {
        if (dockerEngineAccessible == null) {
            if (isDockerMonitoringSupportedOnCurrentOS()) {
                try {
                    DockerService dockerService = dockerServiceSupplier.get();
                    ServerDto serverDto = dockerService.getServerInfo();
                    if (serverDto != null) {
                        log.info("Docker Engine is available. Version: {}", serverDto.getDockerServerVersion());
                        dockerEngineAccessible = TRUE;
                    } else {
                        log.info("Docker Engine is unavailable");
                        dockerEngineAccessible = FALSE;
                    }
                } catch (Exception e) {
                    // Any exception, including one raised while obtaining the DockerService
                    // itself, is logged at debug level only and recorded as not accessible.
                    log.debug("Exception while checking Docker info API Either the Machine Agent is running with Docker disabled or the Docker Engine is not available", e);
                    dockerEngineAccessible = FALSE;
                }
            } else {
                log.info("Docker monitoring is not supported on current OS: {}. Running Machine Agent with Docker disabled", SystemUtils.OS_NAME);
                dockerEngineAccessible = FALSE;
            }
        }
        return dockerEngineAccessible;
    }

    /**
     * Package-private and non-final, so a subclass can replace the OS check without running on a
     * different platform.
     */
    @VisibleForTesting
    boolean isDockerMonitoringSupportedOnCurrentOS() {
        return DockerUtils.isDockerMonitoringSupportedOnCurrentOS();
    }
}
