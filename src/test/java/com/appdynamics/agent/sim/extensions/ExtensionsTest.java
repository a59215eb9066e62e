/*
 * Boots the framework with the agent's configuration, scheduling, extension, metrics and events
 * modules, plus the bindings in bindAgent, against a temporary agent home. That home holds one
 * extension compiled from the README's Java example. The test polls until the extension has sent a
 * machine event and registered a metric, both caught by objects the test owns. It then deletes the
 * extension folder and polls until the ConfigurationWriter holds no listener for "hello". Injected
 * passes each extension the agent's MetricsService and EventsService, and keeps the writer in a
 * static field for the test. The context is stopped in a finally block whatever the outcome.
 */
package com.appdynamics.agent.sim.extensions;

import com.appdynamics.agent.sim.configuration.AgentConfigurationModule;
import com.appdynamics.agent.sim.configuration.bootstrap.AgentConfigDir;
import com.appdynamics.agent.sim.configuration.bootstrap.AgentHomeDir;
import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.appdynamics.agent.sim.configuration.bootstrap.DefaultBootstrapConfiguration;
import com.appdynamics.agent.sim.configuration.main.MainConfigurationProviderModule;
import com.appdynamics.agent.sim.events.AgentEventsModule;
import com.appdynamics.agent.sim.extensions.scheduling.ExtensionsSchedulingModule;
import com.appdynamics.agent.sim.legacy.MachineId;
import com.appdynamics.agent.sim.metrics.AgentMetricsModule;
import com.appdynamics.agent.sim.scheduling.SchedulerModule;
import com.appdynamics.agent.sim.time.TimeModule;
import com.appdynamics.sim.agent.extensions.api.events.EventsService;
import com.appdynamics.sim.agent.extensions.api.metrics.MetricsService;
import com.appdynamics.voltron.FrameworkBootstrap;
import com.appdynamics.voltron.configuration.ConfigurationWriter;
import com.appdynamics.voltron.extensions.ExtensionBindingsProvider;
import com.appdynamics.voltron.extensions.ExtensionFrameworkBindingUtils;
import com.appdynamics.voltron.extensions.ExtensionsModule;
import com.appdynamics.voltron.extensions.bridges.configuration.ExtensionsConfigurationBridgeModule;
import com.appdynamics.voltron.serialization.SimDtoSerializationModule;
import com.fenvetra.ee.agent.commonservices.eventgeneration.IEventGenerationService;
import com.fenvetra.ee.agent.commonservices.eventgeneration.events.IEventSubscriber;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.IMetricReporterFactory;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.managed.SystemMetricAggregatorFactory;
import com.fenvetra.ee.events.MachineEventData;
import com.fenvetra.ee.util.logging.Slf4JLogger;
import com.google.common.base.Optional;
import com.google.inject.Binder;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.TypeLiteral;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

import javax.annotation.PostConstruct;
import javax.tools.ToolProvider;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ExtensionsTest {
    /**
     * Written by whichever thread runs the extension and read by the polling test thread, hence a
     * copy-on-write list.
     */
    private final List<MachineEventData> events = new CopyOnWriteArrayList<>();
    /**
     * Bound as the IMetricReporterFactory in bindAgent, so metrics the extension reports register
     * here, where the test reads getRegisteredMetrics.
     */
    private final SystemMetricAggregatorFactory metrics =
            new SystemMetricAggregatorFactory(new Slf4JLogger(LoggerFactory.getLogger("metrics")), null, 100);

    /**
     * A fresh directory per test serves as agent home, with conf and build below it.
     */
    @TempDir
    Path home;

    @Test
    void theReadmeExtensionIsLoadedConfiguredAndScheduledAndStopsWhenItsFolderGoes() throws Exception {
        // The extension sits in extensions/hello with its jar in lib and its settings in
        // conf/hello.yml; "value is 7" in the event proves the yml reached the extension.
        Path extension = home.resolve("extensions/hello");
        buildReadmeExtension(extension.resolve("lib"));
        Files.createDirectories(extension.resolve("conf"));
        Files.writeString(extension.resolve("conf/hello.yml"), "value: 7\n");

        // this::bindAgent is added as a module, so the test's own instances are the ones the other
        // modules receive.
        FrameworkBootstrap.Context context = new FrameworkBootstrap.Factory().make()
                .add(new AgentConfigurationModule()).add(new SimDtoSerializationModule())
                .add(new MainConfigurationProviderModule()).add(new TimeModule()).add(new SchedulerModule())
                .add(new ExtensionsSchedulingModule()).add(new ExtensionsConfigurationBridgeModule())
                .add(new ExtensionsModule(AgentExtensionsModule.SIM_EXTENSIONS_CONTAINER, true))
                .add(new AgentMetricsModule()).add(new AgentEventsModule())
                .add(this::bindAgent)
                .start();
        try {
            // The first event's subtype, summary and machine id are joined into one string; 42
            // comes from the MachineId binding.
            await(() -> !events.isEmpty());
            assertEquals("Hello: value is 7 on machine 42", events.get(0).getSubType() + ": "
                    + events.get(0).getSummary() + " on machine " + events.get(0).getMachineID());
            await(() -> metrics.getRegisteredMetrics().length > 0);
            assertEquals("Custom Metrics|Hello|Value", metrics.getRegisteredMetrics()[0].getName());

            // Reverse order puts children before their parents, so every file is deleted before
            // its directory, which File.delete needs to be empty.
            Files.walk(extension).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            // Removing the folder must unload the extension, which shows up as the writer dropping
            // its listener for the "hello" config.
            await(() -> !Injected.writer.isAnyListenerForConfig("hello"));
        } finally {
            context.stop();
        }
    }

    /**
     * Both update intervals are 100 ms, so loading and unloading happen well inside await's
     * ten-second window.
     */
    private void bindAgent(Binder binder) {
        DefaultBootstrapConfiguration config = new DefaultBootstrapConfiguration();
        config.setExtensionsUpdateIntervalMillis(100L);
        config.setMainConfigUpdateIntervalMillis(100L);
        binder.bind(BootstrapConfiguration.class).toInstance(config);
        binder.bindConstant().annotatedWith(AgentHomeDir.class).to(home.toString());
        binder.bindConstant().annotatedWith(AgentConfigDir.class).to(home.resolve("conf").toString());
        binder.bind(FrameworkBootstrap.Factory.class);
        // Eager, so the provider exists as soon as the context starts and not only when something
        // first asks for it.
        binder.bind(ExtensionsConfigurationProvider.class).asEagerSingleton();
        binder.bind(IMetricReporterFactory.class).toInstance(metrics);
        // Guava's Optional is bound to match the injection point; 42 is the machine id expected in
        // the event text.
        binder.bind(new TypeLiteral<Optional<Long>>() {}).annotatedWith(MachineId.class).toInstance(Optional.of(42L));
        // Events go straight into the test's list; subscriber and flush calls do nothing.
        binder.bind(IEventGenerationService.class).toInstance(new IEventGenerationService() {
            public void addMachineEvent(MachineEventData event) {
                events.add(event);
            }

            public void setEventSubscriber(IEventSubscriber subscriber) {
            }

            public void flush() {
            }
        });
        // Makes Injected the provider that supplies extra bindings to each extension's injector.
        ExtensionFrameworkBindingUtils.bindExtensionBindingsProvider(binder).to(Injected.class);
    }

    /**
     * Gives each extension the agent's metrics and events services, as AgentExtensionsModule does.
     */
    static class Injected implements ExtensionBindingsProvider {
        /**
         * Static so the test body can reach the writer Guice built; each construction overwrites
         * it, and the test reads it only after start.
         */
        static ConfigurationWriter writer;
        /**
         * Filled by Guice after the constructor; configure uses these instances later, when an
         * extension is loaded.
         */
        @Inject
        MetricsService metricsService;
        @Inject
        EventsService eventsService;

        @Inject
        Injected(ConfigurationWriter configurationWriter) {
            writer = configurationWriter;
        }

        @Override
        public void configure(String extensionId, Binder extensionBinder) {
            extensionBinder.bind(MetricsService.class).toInstance(metricsService);
            extensionBinder.bind(EventsService.class).toInstance(eventsService);
        }
    }

    /**
     * Compiles the README's HelloModule into lib/hello.jar, listing it as a Guice module.
     */
    private void buildReadmeExtension(Path lib) throws Exception {
        // DOTALL lets the match span lines and the reluctant group stops at the first closing
        // fence; README.md is read from the working directory.
        Matcher java = Pattern.compile("```java\n(package hello;.*?)```", Pattern.DOTALL)
                .matcher(Files.readString(Paths.get("README.md")));
        assertTrue(java.find(), "README shows the extension");
        Path classes = Files.createDirectories(home.resolve("build"));
        Path source = Files.writeString(classes.resolve("HelloModule.java"), java.group(1));
        // The classpath joins the code-source location of each class the example needs, separated
        // by the platform's path separator.
        String classpath = Stream.of(MetricsService.class, Injector.class, javax.inject.Inject.class, PostConstruct.class,
                        Optional.class)
                .map(c -> c.getProtectionDomain().getCodeSource().getLocation().getPath())
                .reduce((a, b) -> a + File.pathSeparator + b).get();
        // A result of 0 means the compile succeeded; the null streams send compiler output to the
        // defaults.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-nowarn", "-cp", classpath, "-d", classes.toString(), source.toString()));
        Files.createDirectories(lib);
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(lib.resolve("hello.jar")))) {
            jar.putNextEntry(new JarEntry("META-INF/services/com.google.inject.Module"));
            jar.write("hello.HelloModule\n".getBytes());
            // Only these two class files are packed, so the example must compile to exactly
            // HelloModule and its nested Hello; any other class would be missing from the jar.
            for (String name : new String[] {"HelloModule", "HelloModule$Hello"}) {
                jar.putNextEntry(new JarEntry("hello/" + name + ".class"));
                jar.write(Files.readAllBytes(classes.resolve("hello/" + name + ".class")));
            }
        }
    }

    /**
     * Polls at most 100 times, 100 ms apart (about ten seconds), then checks once more so that a
     * timeout fails as an assertion.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
