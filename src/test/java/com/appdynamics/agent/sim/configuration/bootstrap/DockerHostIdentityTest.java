package com.appdynamics.agent.sim.configuration.bootstrap;

import com.appdynamics.agent.sim.configuration.AgentConfig;
import com.appdynamics.agent.sim.docker.DockerBootstrapModule;
import com.appdynamics.agent.sim.docker.DockerService;
import com.appdynamics.agent.sim.registration.MachineAgentMachineTypeProvider;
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

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * With docker-enabled the agent names its host after the engine and registers as a container machine.
 */
class DockerHostIdentityTest {

    @Test
    void dockerEnabledAgentTakesHostIdAndNameFromTheEngine(@TempDir Path dir) throws Exception {
        Path socket = dir.resolve("docker.sock");
        try (DockerEngineStandIn engine = DockerEngineStandIn.onUnixSocket(Paths.get("stubs/standin/docker-containers.json"), socket)) {
            DefaultBootstrapConfiguration conf = new DefaultBootstrapConfiguration();
            conf.setDockerEnabled(true);
            conf.setDockerEngineUrl("unix://" + socket);
            Injector injector = Guice.createInjector(new DockerBootstrapModule(), binder -> {
                binder.bind(BootstrapConfiguration.class).toInstance(conf);
                // A plain ObjectMapper is bound under the AgentConfig annotation for the module's
                // use.
                binder.bind(ObjectMapper.class).annotatedWith(AgentConfig.class).toInstance(new ObjectMapper());
            });
            // TypeLiteral keeps the generic Supplier<DockerService> key, which a plain class
            // literal would erase.
            Supplier<DockerService> docker = injector.getInstance(Key.get(new TypeLiteral<Supplier<DockerService>>() {}));

            assertEquals("docker-host-1", new HostIdProvider(conf, docker).get());
            assertEquals("docker-host-1", new HostnameProvider(conf, docker).get());
            // values() is copied to a list so it can be compared in order with the single expected
            // type.
            assertEquals(List.of("DOCKER_MACHINE_AGENT"),
                    List.copyOf(injector.getInstance(MachineAgentMachineTypeProvider.class).get().values()));
        }
    }
}
