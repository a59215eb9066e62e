/*
 * Supplies the host identifier: the configured host ID when it is non-empty, otherwise one
 * discovered at call time. Discovery takes the server name from the Docker service when Docker is
 * enabled, or else runs a host identifier resolver; if either path produces no result, a
 * ProvisionException is thrown.
 */
package com.appdynamics.agent.sim.configuration.bootstrap;

import com.appdynamics.agent.sim.docker.DockerService;
import com.appdynamics.agent.sim.docker.model.ServerDto;
import com.google.common.base.Supplier;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.ProvisionException;
import com.fenvetra.ee.agent.resolver.DefaultHostIdentifierResolver;
import com.fenvetra.ee.agent.systemagent.logger.Slf4jLogger;

import lombok.extern.slf4j.Slf4j;

@Slf4j
class HostIdProvider implements Provider<String> {

    private final BootstrapConfiguration conf;
    private final Supplier<DockerService> dockerServiceSupplier;

    @Inject
    HostIdProvider(BootstrapConfiguration conf, Supplier<DockerService> dockerService){
        this.conf = conf;
        this.dockerServiceSupplier = dockerService;
    }

    @Override
    public String get() {
        String id = conf.getHostId();
        // Null and the empty string both count as unset, so an empty host ID setting still
        // triggers discovery.
        if (id == null || id.isEmpty()) {
            DockerService dockerService = dockerServiceSupplier.get();
            if(conf.getDockerEnabled()){

                ServerDto server = dockerService.getServerInfo();
                id = server.getName();
                log.debug("Retrieving Server Info {}", dockerService.getServerInfo());

                if (id == null) {
                    throw new ProvisionException("Could not get the physical server host from Docker Engine");
                }
            } else {
                // The simple-hostname choice is published as a JVM system property before the
                // resolver is built and run; the resolver gets only a logger and null, so this
                // property is the only setting from conf passed on here.
                System.setProperty("appdynamics.agent.use.simple.hostname", conf.getUseSimpleHostname().toString());
                DefaultHostIdentifierResolver resolver = new DefaultHostIdentifierResolver(new Slf4jLogger(log), null);
                resolver.run();
                if (resolver.resolutionSucceeded()) {
                    id = resolver.getUniqueHostIdentifier();
                } else {
                    throw new ProvisionException("Could not get the host identifier.");
                }
            }

        }
        return id; //return the user defined id if set.
    }
}
