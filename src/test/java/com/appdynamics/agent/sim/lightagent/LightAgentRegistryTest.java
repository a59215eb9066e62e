/*
 * Builds the light-agent injector from LightSystemAgentModule and LightAgentNonDmmModule. It adds
 * bindings made by hand: the configuration, an HTTP client to the controller, a time-skew handler,
 * executors and a ticker. LightAgentMetricsTest reuses this wiring. The test then drives
 * LightAgentRegistry. Registering under a taken id replaces the agent. Machine ids come from the
 * registered agents. Containers missing from a running set are found, non-APM ones among them are
 * flagged, and removal returns what was removed.
 */
package com.appdynamics.agent.sim.lightagent;

import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.appdynamics.agent.sim.configuration.bootstrap.DefaultBootstrapConfiguration;
import com.appdynamics.agent.sim.scheduling.annotations.SystemScheduler;
import com.appdynamics.agent.sim.time.DefaultTicker;
import com.appdynamics.sim.common.rest.machines.ContainerType;
import com.fenvetra.ee.agent.commonservices.timeskewhandling.AControllerTimeSkewHandler;
import com.fenvetra.ee.agent.commonservices.timeskewhandling.spi.IControllerTimeSkewHandler;
import com.fenvetra.ee.util.httpclient.SimpleHttpClientWrapper;
import com.fenvetra.ee.util.javaspecific.scheduler.ExecutorFactory;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.logging.Slf4JLogger;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;
import com.google.common.base.Optional;
import com.google.common.base.Ticker;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

class LightAgentRegistryTest {

    /**
     * The light agent wiring of the second stage, with the parts the legacy agent and the first
     * stage would hand it.
     */
    static Injector lightAgents(BootstrapConfiguration conf) throws Exception {
        ILogger logger = new Slf4JLogger(LoggerFactory.getLogger(LightAgentRegistryTest.class));
        // The host and port come from the configuration, so each test can point the client at its
        // own controller.
        SimpleHttpClientWrapper http = new SimpleHttpClientWrapper(conf.getControllerHost(), conf.getControllerPort(),
                false, null, null, logger);
        return Guice.createInjector(new LightSystemAgentModule(), new LightAgentNonDmmModule(), new AbstractModule() {
            @Override
            protected void configure() {
                bind(BootstrapConfiguration.class).toInstance(conf);
                bind(SimpleHttpClientWrapper.class).toInstance(http);
                // Controller time is reported as the local clock.
                bind(IControllerTimeSkewHandler.class).toInstance(new AControllerTimeSkewHandler(logger) {
                    @Override
                    protected long fetchControllerTime() {
                        return System.currentTimeMillis();
                    }
                });
                // One thread serves every scheduled agent task.
                bind(IAgentScheduledExecutorService.class).toInstance(ExecutorFactory.newScheduledThreadPool(1, Thread::new, logger));
                bind(Ticker.class).annotatedWith(DefaultTicker.class).toInstance(Ticker.systemTicker());
                bind(ScheduledExecutorService.class).annotatedWith(SystemScheduler.class)
                        .toInstance(Executors.newSingleThreadScheduledExecutor());
            }
        });
    }

    @Test
    void agentsAreAddedReplacedAndRemoved() throws Exception {
        DefaultBootstrapConfiguration conf = new DefaultBootstrapConfiguration();
        conf.setControllerHost("127.0.0.1");
        conf.setControllerPort(9);
        Injector injector = lightAgents(conf);
        LightSystemAgentFactory factory = injector.getInstance(LightSystemAgentFactory.class);
        LightAgentRegistry registry = injector.getInstance(LightAgentRegistry.class);
        // The second argument becomes the agent's sim machine id; newWeb reuses the id "web" to
        // test replacement.
        LightSystemAgent web = factory.create("web", 11);
        LightSystemAgent cache = factory.create("cache", 12);
        LightSystemAgent newWeb = factory.create("web", 13);

        registry.registerAgent("web", web);
        registry.registerAgent("cache", cache);
        assertSame(web, registry.getAgent("web").get());
        // After the replacement the ids are 12 and 13, so the replaced agent's 11 no longer
        // counts.
        registry.registerAgent("web", newWeb);
        assertSame(newWeb, registry.getAgent("web").get());
        assertEquals(Set.of(12L, 13L), registry.getContainerSimMachineIds());

        // With only "web" running, "cache" is the one non-running container.
        Set<String> gone = registry.getNonRunningContainers(Set.of("web"));
        assertEquals(Set.of("cache"), gone);
        // The container type set on the agent decides whether it counts as non-APM.
        cache.setContainerType(Optional.of(ContainerType.NON_APM));
        assertEquals(Set.of("cache"), registry.getNonApmContainersToBeMarkedHistorical());
        // Removal returns each removed id with its agent, and the agent can no longer be looked
        // up.
        assertEquals(Map.of("cache", cache), registry.removeNonRunningContainers(Set.copyOf(gone)));
        assertFalse(registry.getAgent("cache").isPresent());

        // remove returns the agent that was under the id, which leaves the registry empty.
        assertSame(newWeb, registry.remove("web"));
        assertEquals(Set.of(), registry.getAllRunningContainerIds());
        // web left the registry by replacement, so the test stops it itself.
        web.stop();
    }
}
