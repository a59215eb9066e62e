/*
 * Checks the agent's log capture operation: a request raises a logger's level, and a reaper thread
 * later zips the logs under the agent home, uploads them to a fake controller and puts the level
 * back. Each test builds RegistrationTask objects through registrationTask, which points them at
 * the fake controller and the temporary home. The second test runs a zip-only operation and a
 * timed one side by side to show when each one ends. Both share one scheduled executor, which is
 * stopped after each test.
 */
package com.appdynamics.agent.sim.registration;

import com.appdynamics.agent.sim.configuration.bootstrap.DefaultBootstrapConfiguration;
import com.appdynamics.sim.agent.extensions.api.machines.MachineProperties;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvetra.ee.testing.FakeController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LogCaptureTest {

    @TempDir
    Path home;

    /**
     * One thread serves every RegistrationTask in a test, so reaper runs from different tasks take
     * turns.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    @AfterEach
    void stop() {
        executor.shutdownNow();
    }

    @Test
    void logOperationRaisesTheLoggerThenTheReaperUploadsTheNewLogsAndRestoresTheConfiguredLevel() throws Exception {
        // Reconfiguring the context first makes the level read next the one set by configuration,
        // which the test expects to see restored.
        Logger captured = LogManager.getLogger("capture.job");
        ((LoggerContext) LogManager.getContext(false)).reconfigure();
        Level configured = captured.getLevel();
        try (FakeController controller = new FakeController(home)) {
            RegistrationTask registration = registrationTask(controller);
            // A duration of 0 minutes lets the reaper end the operation on its first run.
            registration.handleCaptureAgentLogs(operation("op-1", "capture.job", "DEBUG", 0));
            assertEquals(Level.DEBUG, captured.getLevel());
            Files.writeString(Files.createDirectories(home.resolve("logs")).resolve("machine-agent.log"), "captured\n");
            Path extensionLogs = Files.createDirectories(home.resolve("logs/extension"));
            Files.writeString(extensionLogs.resolve("extension.log"), "in a folder\n");
            // The folder's time is set an hour back, yet its file is still expected in the zip.
            Files.setLastModifiedTime(extensionLogs, FileTime.fromMillis(System.currentTimeMillis() - 3_600_000));

            // The reaper is started only after the logs are written, so its first run sees them.
            registration.scheduleReaperThread(0, 100);

            // The upload path holds the host name given in registrationTask; await waits for the
            // request with this operation id.
            Map<String, String> zip = FakeController.unzip(controller.await("/instance/host-1/fileupload", "op-1"));
            assertEquals(Map.of("logs/machine-agent.log", "captured\n", "logs/extension/extension.log", "in a folder\n"), zip);
            // Finishing the operation puts the logger back to the level it had from configuration.
            assertEquals(configured, captured.getLevel());
        }
    }

    @Test
    void reaperEndsAZipOnlyOperationAtOnceAndATimedOneOnlyWhenItsTimeIsUp() throws Exception {
        // Written before either operation starts, so both would find it.
        Files.writeString(Files.createDirectories(home.resolve("logs")).resolve("old.log"), "old\n");
        Logger timedLogger = LogManager.getLogger("capture.timed");
        try (FakeController controller = new FakeController(home)) {
            RegistrationTask timed = registrationTask(controller);
            // A one-minute operation outlasts the whole test, so it must still be running at the
            // end.
            timed.handleCaptureAgentLogs(operation("op-timed", "capture.timed", "TRACE", 1));
            RegistrationTask zipOnly = registrationTask(controller);
            // With no logger, level or duration, the operation only zips and uploads.
            zipOnly.handleCaptureAgentLogs(operation("op-zip", null, null, null));

            timed.scheduleReaperThread(0, 50);
            zipOnly.scheduleReaperThread(0, 50);

            // The zip-only operation is uploaded while the timed one keeps going.
            assertEquals(Map.of("logs/old.log", "old\n"), FakeController.unzip(controller.await("/fileupload", "op-zip")));
            // Waiting gives the reaper several runs, so the check below means the timed operation
            // was not ended early.
            Thread.sleep(300);
            assertTrue(controller.getRequests().stream().noneMatch(request -> request[1].contains("op-timed")));
            assertEquals(Level.TRACE, timedLogger.getLevel());
        }
    }

    /**
     * Builds a RegistrationTask that talks to the fake controller on the local host and reports
     * the temporary home as its install directory.
     */
    private RegistrationTask registrationTask(FakeController controller) {
        DefaultBootstrapConfiguration bootstrap = new DefaultBootstrapConfiguration();
        bootstrap.setControllerHost("127.0.0.1");
        bootstrap.setControllerPort(controller.port());
        ObjectMapper mapper = new ObjectMapper();
        MachineProperties properties = new MachineProperties() {
            public void updateProperty(String name, String value) {
            }

            public Map<String, String> toMap() {
                return Map.of("AppDynamics|Agent|Install Directory", home.toString());
            }
        };
        // Only the arguments the log capture path uses are given; the others stay null.
        RegistrationTask registration = new RegistrationTask(bootstrap, null, null, "host-1", "machine", List.of(), properties,
                null, null, executor, null, mapper, null, null, new AgentConfigFactory(bootstrap, mapper));
        // Any reaper the constructor started is stopped, so each test decides when its reaper
        // runs.
        registration.cancelReaperThread();
        return registration;
    }

    /**
     * A LinkedHashMap holds the null entries of a zip-only operation, which Map.of would reject
     * with an exception.
     */
    private static LinkedHashMap<String, Object> operation(String id, String loggerName, String level, Integer minutes) {
        LinkedHashMap<String, Object> operation = new LinkedHashMap<>();
        operation.put("operationId", id);
        operation.put("loggerName", loggerName);
        operation.put("loggerLevel", level);
        operation.put("durationInMins", minutes);
        return operation;
    }
}
