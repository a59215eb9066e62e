/*
 * Runs a local-script operation end to end against the fake controller. The operation is queued as
 * the answer to the agent's configuration poll, and the runbook handler runs the script. The test
 * then waits for the operation's status, the uploaded zip of output and captured logs, and the end
 * event. The temporary home serves as the agent install directory, so relative script paths
 * resolve under it.
 */
package com.fenvetra.ee.agent.systemagent.config.channel;

import com.fenvetra.ee.agent.configuration.channel.PollingForUpdate;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.AgentMonitorManager;
import com.fenvetra.ee.agent.systemagent.runbook.localscript.RunbookHandler;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.runbook.RunLocalScriptOperation;
import com.fenvetra.ee.rest.controller.request.AControllerRequest;
import com.fenvetra.ee.testing.FakeController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.fenvetra.ee.testing.FakeController.LOGGER;
import static com.fenvetra.ee.testing.FakeController.MACHINE_ID;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RunLocalScriptJobTest {

    @TempDir
    Path home;

    @Test
    void operationFromTheConfigPollRunsTheScriptUploadsItsLogsAndReportsItsEnd() throws Exception {
        try (FakeController controller = new FakeController(home)) {
            // The runbook handler below gets this monitor manager from the agent context, and the
            // end event is awaited on /events.
            AgentMonitorManager monitorManager = (AgentMonitorManager) controller.agentContext(home).getAttribute("Agent-Monitor-Manager");
            // Scripts must sit under local-scripts in the home directory.
            Path script = Files.createDirectories(home.resolve("local-scripts")).resolve("collect.sh");
            Files.writeString(script, "#!/bin/sh\necho \"args $1 $2 env $GREETING\"\n");
            assertTrue(script.toFile().setExecutable(true));
            Files.writeString(Files.createDirectories(home.resolve("logs")).resolve("app.log"), "app log line\n");
            RunLocalScriptOperation operation = new RunLocalScriptOperation();
            operation.setId(7);
            // script-args is split on commas into $1 and $2, and ENV_GREETING becomes the variable
            // GREETING. The placeholder in the log path names the home directory, so
            // home/logs/app.log is captured.
            operation.setProperties(new NameValuePair[]{new NameValuePair("script-path", "local-scripts/collect.sh"),
                    new NameValuePair("script-args", "one,two"), new NameValuePair("ENV_GREETING", "hello"),
                    new NameValuePair("log-paths-to-capture", "${machine.agent.directory}/logs/app.log")});
            // The answer is queued once: the first /configuration request gets the operation, and
            // later ones get the empty default.
            controller.answer("/configuration", new AControllerRequest("", 0, "", LOGGER) {
                {
                    addObjectArgument("operation", null, operation);
                }
            }.toXML());
            RunbookHandler runbook = new RunbookHandler("127.0.0.1", controller.port(), MACHINE_ID, home.toString(), monitorManager, false);
            PollingForUpdate polling = new SystemAgentConfigurationChannel("127.0.0.1", controller.port(), MACHINE_ID).getPollingForUpdate();

            // Both polls must succeed; the status of operation 7 is awaited afterwards among all
            // recorded /configuration requests.
            assertTrue(polling.poll(List.of(runbook)));
            assertTrue(polling.poll(List.of(runbook)));

            assertTrue(controller.await("/configuration", "SUCCESSFUL").contains("<operation-status name=\"7\">"));
            // The upload is found by its file name prefix, the script name followed by a dash.
            Map<String, String> zip = FakeController.unzip(controller.await("/fileupload", "collect.sh-"));
            assertTrue(zip.entrySet().stream().anyMatch(entry -> entry.getKey().endsWith("logs/app.log")
                    && entry.getValue().equals("app log line\n")), zip.keySet().toString());
            // The script's output is itself one of the zip's entries, showing the split arguments
            // and the environment variable.
            assertTrue(zip.values().contains("args one two env hello\n"), zip.toString());
            controller.await("/events", "RUN_LOCAL_SCRIPT_ACTION_END");
        }
    }
}
