/*
 * Starts ControllerStandIn, whose output goes to an in-memory buffer, and DockerEngineStandIn on a
 * unix socket in a temporary directory. It then adds DockerBootstrapModule as a child of the
 * light-agent injector from LightAgentRegistryTest. For each container listed by DockerService, it
 * creates and registers a light agent and reports that container's memory usage through it. The
 * test polls the printed output for a metric line that names a container id as the machine.
 */
package com.appdynamics.agent.sim.lightagent;

import com.appdynamics.agent.sim.configuration.AgentConfig;
import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.appdynamics.agent.sim.configuration.bootstrap.DefaultBootstrapConfiguration;
import com.appdynamics.agent.sim.docker.DockerBootstrapModule;
import com.appdynamics.agent.sim.docker.DockerService;
import com.appdynamics.agent.sim.docker.model.ContainerDto;
import com.appdynamics.sim.agent.extensions.api.metrics.ExtensionMetricAggregatorType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Supplier;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.controller.ControllerStandIn;
import standin.docker.DockerEngineStandIn;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * What an extension does with the container services it is handed: a light agent per running
 * container of the engine, reporting that container's metrics to the controller.
 */
class LightAgentMetricsTest {

    @Test
    void eachContainerReportsToTheControllerAsItsOwnMachine(@TempDir Path dir) throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is on, so each printed line reaches the buffer the test polls.
        ControllerStandIn controller = new ControllerStandIn(Paths.get("stubs/controller/settings.json"), 0,
                new PrintStream(printed, true, StandardCharsets.UTF_8));
        System.setProperty("envmonitor.aggregation.frequency", "1000");
        try (DockerEngineStandIn engine = DockerEngineStandIn.onUnixSocket(Paths.get("stubs/standin/docker-containers.json"),
                dir.resolve("docker.sock"))) {
            DefaultBootstrapConfiguration conf = new DefaultBootstrapConfiguration();
            conf.setControllerHost("127.0.0.1");
            conf.setControllerPort(controller.getPort());
            conf.setDockerEnabled(true);
            // Points the engine URL at the same socket file the engine listens on.
            conf.setDockerEngineUrl("unix://" + dir.resolve("docker.sock"));
            // The child injector adds the container modules, plus an ObjectMapper under
            // @AgentConfig for DockerBootstrapModule.
            Injector injector = LightAgentRegistryTest.lightAgents(conf).createChildInjector(new DockerBootstrapModule(),
                    binder -> binder.bind(ObjectMapper.class).annotatedWith(AgentConfig.class).toInstance(new ObjectMapper()));
            // A TypeLiteral is needed to ask Guice for the generic Guava Supplier; get() then
            // yields the service.
            DockerService docker = injector.getInstance(Key.get(new TypeLiteral<Supplier<DockerService>>() {})).get();
            LightSystemAgentFactory factory = injector.getInstance(LightSystemAgentFactory.class);
            LightAgentRegistry registry = injector.getInstance(LightAgentRegistry.class);

            for (ContainerDto container : docker.getContainers()) {
                // The second argument is the sim machine id, so every container's agent gets 100
                // here.
                LightSystemAgent agent = factory.create(container.getId(), 100);
                registry.registerAgent(container.getId(), agent);
                // The usage comes from the container's raw stats and is reported as an OBSERVATION
                // under the hardware memory path.
                long usage = docker.getContainerMetricsRawData(container.getId()).getMemory().getMemUsage();
                agent.getMetricsService().reportMetric("Hardware Resources|Memory|Used (bytes)",
                        ExtensionMetricAggregatorType.OBSERVATION, usage);
            }

            // Only the line for this one container id and its value is awaited.
            String expected = "metric machine=4f2c1a9be0d3c6f8a7e5b4d3c2b1a0f9e8d7c6b5a4f3e2d1c0b9a8f7e6d5c4b3 Hardware Resources|Memory|Used (bytes)=16777216";
            // Polls every 200 ms for at most 15 seconds.
            long deadline = System.currentTimeMillis() + 15000;
            while (!printed.toString(StandardCharsets.UTF_8).contains(expected) && System.currentTimeMillis() < deadline) {
                Thread.sleep(200);
            }
            // On failure the message is the controller's whole output.
            assertTrue(printed.toString(StandardCharsets.UTF_8).contains(expected), printed.toString(StandardCharsets.UTF_8));
            // The ids are copied first, so removing agents doesn't change the set being iterated.
            Set.copyOf(registry.getAllRunningContainerIds()).forEach(registry::remove);
        } finally {
            System.clearProperty("envmonitor.aggregation.frequency");
            controller.stop();
        }
    }
}
