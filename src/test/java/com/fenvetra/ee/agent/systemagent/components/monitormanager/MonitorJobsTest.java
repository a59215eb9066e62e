/*
 * Runs a real NodeMonitorManager over a temporary agent home holding settings.json,
 * conf/controller-info.xml and shell-script monitors. Results are read from what the controller
 * object prints to a captured stream. Monitors run on the shared scheduler, so tests wait on that
 * output by polling. In startMonitors the controller starts first, so its port can go into
 * controller-info.xml before the resolver reads it; the resolved host then sets up the HTTP client
 * wrapper before the manager is created. The stop method tears down the manager, controller and
 * scheduler and clears the two system properties.
 */
package com.fenvetra.ee.agent.systemagent.components.monitormanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appdynamics.agent.sim.configuration.bootstrap.AgentHomeDir;
import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.AMetricAggregatorFactory;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.AgentRawMetricData;
import com.fenvetra.ee.agent.configuration.identity.AgentIdentity;
import com.fenvetra.ee.agent.resolver.AgentResolver;
import com.fenvetra.ee.agent.systemagent.Agent;
import com.fenvetra.ee.agent.systemagent.ILifecycleObject;
import com.fenvetra.ee.agent.systemagent.IMachineAgent;
import com.fenvetra.ee.agent.systemagent.SystemAgentControllerTimeSkewHandler;
import com.fenvetra.ee.agent.systemagent.SystemAgentDisableAgentConfigurationListener;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.managed.ManagedMonitorDelegate;
import com.fenvetra.ee.agent.systemagent.task.classloading.CompatibilityClassLoaderModule;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.rest.controller.request.AControllerRequest;
import com.fenvetra.ee.rest.controller.request.SystemAgentPollingConfigurationRequest;
import com.fenvetra.ee.util.httpclient.SimpleHttpClientWrapper;
import com.fenvetra.ee.util.javaspecific.scheduler.ExecutorFactory;
import com.fenvetra.ee.util.log4j.Log4JLogger;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;
import com.google.inject.Guice;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.DisabledOnOs;
import org.junit.jupiter.api.condition.EnabledIfSystemProperty;
import org.junit.jupiter.api.condition.OS;
import org.junit.jupiter.api.io.TempDir;

import standin.controller.ControllerStandIn;

/**
 * The monitor jobs as the agent joins them, reporting to the controller stand-in. Sigar has no
 * library for Arm machines: the hardware job is tested on x86 and amd64 only.
 */
@DisabledOnOs(OS.WINDOWS)
class MonitorJobsTest {

    private static final ILogger LOGGER = new Log4JLogger(LogManager.getLogger("test"));
    /**
     * The line printed for the Value metric of machine 1, the machineId written to settings.json.
     */
    private static final String METRIC = "metric machine=1 Custom Metrics|Job|Value=5";

    @TempDir
    Path dir;

    /**
     * Four threads run the monitors and their reporting; stop uses shutdownNow instead of waiting
     * for them.
     */
    private final IAgentScheduledExecutorService scheduler = ExecutorFactory.newScheduledThreadPool(4, Thread::new, LOGGER);
    /**
     * Receives everything the controller prints; awaitController searches it line by line.
     */
    private final ByteArrayOutputStream controllerOutput = new ByteArrayOutputStream();
    private ControllerStandIn controller;
    private NodeMonitorManager monitors;

    @AfterEach
    void stop() {
        // Stays null when a test failed before startMonitors set it, and the hardware test never
        // sets it.
        if (monitors != null) {
            monitors.shutdown();
        }
        if (controller != null) {
            controller.stop();
        }
        scheduler.shutdownNow();
        // System properties are global to the JVM, so they are cleared after each test.
        System.clearProperty("envmonitor.aggregation.frequency");
        System.clearProperty("appdynamics.event.publish.interval");
    }

    private static IMachineAgent agent() {
        // A do-nothing agent: only the agent type and host info return values, and every other
        // method is empty or returns null or false.
        return new IMachineAgent() {
            public void start() { }
            public void stop() { }
            public IAgentScheduledExecutorService getScheduler() { return null; }
            public void setBootstrapMachineInstanceID(String machineID) { }
            public void setAccountKey(String accountKey) { }
            public String getAccountKey() { return null; }
            public AgentType getAgentType() { return AgentType.MACHINE_AGENT; }
            public SimpleHttpClientWrapper getHttpClientWrapper() { return null; }
            public String getResolvedHostInfo() { return "host"; }
            public boolean areServicesDisabledOnStartup() { return false; }
        };
    }

    private void settings(boolean stopReporting) throws Exception {
        // The controller is given this file's path; rewriting it switches stopAgentFromReporting
        // for the next poll.
        Files.writeString(dir.resolve("settings.json"), "{\"machineId\": 1, \"features\": [\"basic\"], \"stopAgentFromReporting\": "
                + stopReporting + "}");
    }

    /**
     * A managed monitor whose script prints a metric and an event line, and an unmanaged one whose
     * script leaves a file, reporting to the stand-in each second.
     */
    private void startMonitors() throws Exception {
        settings(false);
        // Port 0 lets the controller take a free port, read back with getPort; autoflush makes
        // each printed line reach the buffer at once.
        controller = new ControllerStandIn(dir.resolve("settings.json"), 0, new PrintStream(controllerOutput, true, StandardCharsets.UTF_8));
        // The script prints one metric line and one event line, which the controller later prints
        // as METRIC and as a WARN CUSTOM event.
        script("monitors/job", "<monitor><name>job</name><type>managed</type><monitor-run-task><execution-style>scheduled</execution-style>",
                "</monitor-run-task></monitor>", "echo 'name=Custom Metrics|Job|Value, value=5, aggregator=SUM, time-rollup=SUM'\n"
                        + "echo 'event-type=CUSTOM, severity=WARN, message=job ran'\n");
        // The unmanaged monitor runs its script as an init task, and "touch started" leaves the
        // marker in its own directory that the first test checks.
        script("monitors/unmanaged/hello", "<monitor><name>hello</name><type>unmanaged</type><monitor-init-task>",
                "</monitor-init-task></monitor>", "touch started\n");
        // Points the resolver at the controller's loopback port.
        Files.writeString(Files.createDirectories(dir.resolve("conf")).resolve("controller-info.xml"), "<controller-info>"
                + "<controller-host>127.0.0.1</controller-host><controller-port>" + controller.getPort() + "</controller-port></controller-info>");
        AgentResolver resolver = Agent.createDefaultAgentResolver(dir.toString(), LOGGER).getAgentResolver();
        // Fails setup early if the controller cannot be resolved; its host info then sets up the
        // shared HTTP client wrapper.
        assertTrue(resolver.execute(1L, 10L));
        AControllerRequest.setupHttpClientWrapper(resolver.getControllerHostInfo(), LOGGER, false, null, null, null);
        System.setProperty("envmonitor.aggregation.frequency", "1000");
        System.setProperty("appdynamics.event.publish.interval", "1000");
        AgentIdentity identity = new AgentIdentity("127.0.0.1", controller.getPort());
        identity.setMachineInstanceID("1");
        // The time skew handler talks to the same controller as machine 1.
        monitors = new NodeMonitorManager(dir.resolve("monitors").toString(), identity,
                new SystemAgentControllerTimeSkewHandler(LOGGER, "127.0.0.1", controller.getPort(), "1", false));
        monitors.init(scheduler, agent(), List.of(), null);
    }

    private void script(String monitorDir, String xmlStart, String xmlEnd, String script) throws Exception {
        Path monitor = Files.createDirectories(dir.resolve(monitorDir));
        // Both monitors share this task body; xmlStart and xmlEnd wrap it in a run or init task
        // element.
        Files.writeString(monitor.resolve("monitor.xml"), xmlStart + "<name>run</name><type>executable</type>"
                + "<executable-task><type>file</type><file>run.sh</file></executable-task>" + xmlEnd);
        Files.writeString(monitor.resolve("run.sh"), "#!/bin/sh\n" + script);
        // The script must be executable to run, and setPosixFilePermissions needs a POSIX file
        // system, which Windows lacks.
        Files.setPosixFilePermissions(monitor.resolve("run.sh"), PosixFilePermissions.fromString("rwx------"));
    }

    private long awaitController(String line, int times) throws InterruptedException {
        long count = 0;
        // Checks every 100 ms for at most 100 rounds (about 10 seconds) and stops once the count
        // reaches times; the returned count is that of the last check and can exceed times.
        for (int i = 0; i < 100 && count < times; i++) {
            Thread.sleep(100);
            count = controllerOutput.toString(StandardCharsets.UTF_8).lines().filter(l -> l.contains(line)).count();
        }
        return count;
    }

    @Test
    void monitorsReportTheirMetricAndEventLinesToTheController() throws Exception {
        startMonitors();
        assertEquals(1, awaitController(METRIC, 1), controllerOutput.toString());
        // The event line reaches the controller as JSON, with severity, type and message mapped to
        // these fields.
        assertEquals(1, awaitController("\"notificationSeverity\":\"WARN\",\"type\":\"CUSTOM\",\"summary\":\"job ran\"", 1));
        assertTrue(Files.exists(dir.resolve("monitors/unmanaged/hello/started")));
    }

    @Test
    void theControllersStopReportingSwitchStopsMonitorsAndResumesThem() throws Exception {
        startMonitors();
        assertEquals(1, awaitController(METRIC, 1));
        // Maps the listener's lifecycle calls onto the manager: stop disables the monitors and
        // start enables them.
        SystemAgentDisableAgentConfigurationListener listener = new SystemAgentDisableAgentConfigurationListener(Set.of(new ILifecycleObject() {
            public void lifecycleStart() {
                monitors.switchDisabled(false);
            }

            public void lifecycleStop() {
                monitors.switchDisabled(true);
            }
        }));
        settings(true);
        // With stopAgentFromReporting true, the listener stops the lifecycle object, which leaves
        // no managed monitor installed.
        listener.configurationChanged(poll());
        assertTrue(monitors.getManagedMonitorDelegate().getInstalledMonitors().isEmpty());

        settings(false);
        listener.configurationChanged(poll());
        // With the flag back at false, job is installed again, and a second metric line shows it
        // reports after resuming.
        assertEquals(Set.of("job"), monitors.getManagedMonitorDelegate().getInstalledMonitors());
        assertEquals(2, awaitController(METRIC, 2));
    }

    private SystemAgentPollingConfigurationRequest poll() throws Exception {
        // Sends a polling request and wraps its response in a new request object, the form
        // configurationChanged takes.
        return new SystemAgentPollingConfigurationRequest(
                new SystemAgentPollingConfigurationRequest("127.0.0.1", controller.getPort(), "1", LOGGER).sendRequest(), LOGGER);
    }

    @Test
    @EnabledIfSystemProperty(named = "os.arch", matches = "amd64|x86_64|x86|i386")
    void theHomesHardwareMonitorReportsCpuMemoryDiskAndNetworkMetrics() throws Exception {
        // The relative path resolves against the working directory, so the test must run from the
        // directory that holds 001_com.
        Path monitorXml = Files.copy(Path.of("001_com/src/main/home/monitors/HardwareMonitors/monitor.xml"), dir.resolve("monitor.xml"));
        Guice.createInjector(new CompatibilityClassLoaderModule(),
                binder -> binder.bindConstant().annotatedWith(AgentHomeDir.class).to(dir.toString()));
        // The delegate is built directly, without a manager, and its metrics are read back from
        // its aggregator rather than from a controller.
        ManagedMonitorDelegate delegate = new ManagedMonitorDelegate(scheduler, "127.0.0.1", 0, "1", null, "host",
                new SystemAgentControllerTimeSkewHandler(LOGGER, "127.0.0.1", 0, "1", false), agent(), List.of(), null);
        try {
            delegate.initializeMonitor(new MonitorConfigReader(monitorXml.toString(), dir.toString()).getMonitorMetaData(), new HashMap<>());
            List<AgentRawMetricData> metrics = new ArrayList<>();
            ((AMetricAggregatorFactory) delegate.getMetricService().getMetricAggregatorFactory()).collateTimeslice(metrics, new ArrayList<>());
            Set<String> names = metrics.stream().map(metric -> metric.getIdentifier().getName()).collect(Collectors.toSet());
            for (String name : new String[] {"Hardware Resources|CPU|%Busy", "Hardware Resources|Memory|Used %",
                    "Hardware Resources|Disks|KB read/sec", "Hardware Resources|Network|Incoming KB"}) {
                // The failure text lists every metric name that was found.
                assertTrue(names.contains(name), name + " in " + names);
            }
        } finally {
            // Shut down even when an assertion fails, so the monitor stops running on the shared
            // scheduler.
            delegate.shutdown();
        }
    }
}
