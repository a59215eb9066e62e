/*
 * Checks the DockerService that DockerBootstrapModule provides, once over a unix socket and once
 * over TCP, each against a DockerEngineStandIn serving the same containers fixture. injectorFor
 * builds an injector from a Docker-enabled configuration with the given engine URL, plus the
 * annotated ObjectMapper. dockerService pulls the service through the Supplier binding. Both cases
 * read server info, containers, processes, properties and metrics, and check how engine errors
 * arrive: wrapped in WebServiceException on the unix-socket client, and as a bare RestException on
 * the TCP client.
 */
package com.appdynamics.agent.sim.docker;

import com.appdynamics.agent.sim.configuration.AgentConfig;
import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.appdynamics.agent.sim.configuration.bootstrap.DefaultBootstrapConfiguration;
import com.appdynamics.agent.sim.docker.model.ContainerDto;
import com.appdynamics.agent.sim.docker.model.ContainerProcess;
import com.appdynamics.agent.sim.docker.model.ContainerProcessDtoFactory;
import com.appdynamics.voltron.rest.utils.RestException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Supplier;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.docker.DockerEngineStandIn;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import javax.xml.ws.WebServiceException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The engine client the agent binds, over the unix socket and over TCP, against the engine stand-in.
 */
class DockerServiceTest {

    static final Path CONTAINERS = Paths.get("stubs/standin/docker-containers.json");
    /**
     * The full 64-character ID of the running web container in the fixture; its first 12
     * characters are also the container's hostname and work as a short ID.
     */
    static final String WEB = "4f2c1a9be0d3c6f8a7e5b4d3c2b1a0f9e8d7c6b5a4f3e2d1c0b9a8f7e6d5c4b3";

    static Injector injectorFor(String engineUrl) {
        DefaultBootstrapConfiguration conf = new DefaultBootstrapConfiguration();
        conf.setDockerEnabled(true);
        conf.setDockerEngineUrl(engineUrl);
        return Guice.createInjector(new DockerBootstrapModule(), binder -> {
            binder.bind(BootstrapConfiguration.class).toInstance(conf);
            binder.bind(ObjectMapper.class).annotatedWith(AgentConfig.class).toInstance(new ObjectMapper());
        });
    }

    static DockerService dockerService(Injector injector) {
        // The TypeLiteral keeps the generic key; get() asks the bound supplier for the service
        // instance.
        return injector.getInstance(Key.get(new TypeLiteral<Supplier<DockerService>>() {})).get();
    }

    @Test
    void unixSocketClientReadsTheEngine(@TempDir Path dir) throws Exception {
        Path socket = dir.resolve("docker.sock");
        try (DockerEngineStandIn engine = DockerEngineStandIn.onUnixSocket(CONTAINERS, socket)) {
            Injector injector = injectorFor("unix://" + socket);
            DockerService docker = dockerService(injector);
            assertTrue(docker instanceof UnixSocketDockerService);
            assertTrue(injector.getInstance(DockerEngineAccessibilitySupplier.class).get());

            assertEquals("docker-host-1", docker.getServerInfo().getName());
            List<ContainerDto> running = docker.getContainers();
            // One container is listed; batch, used below, is known to the engine but answers a
            // process listing with 409 Conflict.
            assertEquals(1, running.size());
            assertEquals(List.of("/web"), running.get(0).getNames());
            List<ContainerProcess> processes = new ContainerProcessDtoFactory()
                    .convertToContainerProcesses(docker.getProcessesForContainer(WEB));
            assertEquals(2, processes.size());
            // Properties are looked up here by the container name web rather than by ID.
            assertEquals("4f2c1a9be0d3", docker.getContainerPropertiesMinimal("web").getConfig().getHostName());
            assertEquals(5200000000L, docker.getContainerMetricsRawData(WEB).getCpus().getCpuUsageStats().getTotalUsage());
            assertEquals("amd64", docker.getImageProperties("nginx:1.25").getArchitecture());

            WebServiceException missing = assertThrows(WebServiceException.class, () -> docker.getContainerProperties("gone"));
            // On the unix client the engine's 404 arrives wrapped, and the wrapper's message
            // carries the RestException text.
            assertTrue(missing.getMessage().contains("RestException: HTTP 404 Not Found"), missing.getMessage());
            WebServiceException stopped = assertThrows(WebServiceException.class, () -> docker.getProcessesForContainer("batch"));
            assertTrue(stopped.getMessage().contains("HTTP 409 Conflict"), stopped.getMessage());
        }
    }

    @Test
    void tcpClientReadsTheEngine() throws Exception {
        try (DockerEngineStandIn engine = DockerEngineStandIn.onTcp(CONTAINERS, 0)) {
            DockerService docker = dockerService(injectorFor("http://127.0.0.1:" + engine.getPort()));

            assertEquals("24.0.7", docker.getServerInfo().getDockerServerVersion());
            assertEquals(WEB, docker.getContainers().get(0).getId());
            assertEquals(20, docker.getProcessesForContainer(WEB).getHeaderList().size());
            // The 12-character prefix of the ID is accepted as a short ID and returns the same
            // container.
            assertEquals("4f2c1a9be0d3", docker.getContainerProperties(WEB.substring(0, 12)).getConfig().getHostName());
            RestException missing = assertThrows(RestException.class, () -> docker.getImageProperties("gone:1"));
            // On TCP the RestException is not wrapped, and getMessage(true) appends the engine's
            // JSON body after the status.
            assertEquals("HTTP 404 Not Found: {\"message\":\"No such image: gone:1\"}", missing.getMessage(true));
        }
    }
}
