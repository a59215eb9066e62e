/*
 * Runs the one-way agent transport end to end against a FakeController. The test puts a managed
 * monitor definition and control-channel task scripts under a temporary home, queues XML requests
 * that the controller hands out at /agentrequests, then runs one poll followed by shutdown. It
 * then checks the answers the controller received at each request's path and the effects on disk.
 * The transport helper builds the transport from attributes of the controller's agent context, and
 * taskExecution builds the XML for one control-channel task run.
 */
package com.fenvetra.ee.transport.onewayagent;

import com.fenvetra.ee.agent.configuration.identity.AgentIdentity;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.AgentMonitorManager;
import com.fenvetra.ee.agent.systemagent.handler.OneWayAgentInitializer;
import com.fenvetra.ee.agent.systemagent.handler.RequestHandlerContext;
import com.fenvetra.ee.testing.FakeController;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.fenvetra.ee.testing.FakeController.LOGGER;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AgentTransportJobTest {

    @TempDir
    Path home;

    @Test
    void controllersRequestsAreFetchedServedByTheAgentsHandlersAndAnswered() throws Exception {
        // Monitor "old" is what request 4 deletes, and the final assertion expects this directory
        // to be gone afterwards.
        Path monitor = Files.createDirectories(home.resolve("monitors/old"));
        Files.writeString(monitor.resolve("monitor.xml"), "<monitor><name>old</name><type>managed</type><monitor-run-task>"
                + "<execution-style>periodic</execution-style><name>run</name><type>executable</type>"
                + "<executable-task><type>command</type><command>true</command></executable-task></monitor-run-task></monitor>");
        Path task = Files.createDirectories(home.resolve("controlchannel/greet")).resolve("run.sh");
        // The script echoes its first argument to stdout and prints a line in the
        // [output.param.NAME=VALUE] form. With who=world, the status is expected to carry greeting
        // "hi world" and stdout "hello world".
        Files.writeString(task, "#!/bin/sh\necho \"hello $1\"\necho \"[output.param.greeting=hi $1]\"\n");
        // If the executable bit cannot be set, the task could not run as a script, so the test
        // stops here rather than failing later for an unclear reason.
        assertTrue(task.toFile().setExecutable(true));
        try (FakeController controller = new FakeController(home)) {
            RequestHandlerContext context = controller.agentContext(home);
            // With orchestration disabled, setup gives no transport at all.
            assertNull(transport(context, false));
            AgentTransport transport = transport(context, true);
            // Four requests are served in one batch: a heartbeat query, an identity update that
            // sets instance id 43 and points at this controller's port, task execution 5 of greet,
            // and removal of monitor old.
            controller.answer("/agentrequests", "<arguments>"
                    + "<request id='1' method='GET' uri='/systemagent/heartbeatmanager'/>"
                    + "<request id='2' method='POST' uri='/systemagent/identity'><arguments><controller-host>127.0.0.1</controller-host>"
                    + "<controller-port>" + controller.port() + "</controller-port><instance-id>43</instance-id></arguments></request>"
                    + taskExecution(3, "greet", "5", "<argument name='who'>world</argument><output-property-names>greeting</output-property-names>")
                    + "<request id='4' method='DELETE' uri='/agent/monitor'><arguments><monitor-name>old</monitor-name></arguments></request>"
                    + "</arguments>");

            transport.poll();
            transport.shutdown();

            controller.await("/agentrequests/1", "System Agent active");
            controller.await("/agentrequests/2", "<status-code>200</status-code>");
            // The identity request is persisted to controller-info.xml, and the task's status and
            // output paths below carry the same /instance/43 prefix.
            assertTrue(Files.readString(home.resolve("conf/controller-info.xml")).contains("<machine-instance-id>43</machine-instance-id>"));
            controller.await("/agentrequests/3", "Started task [greet]");
            assertTrue(controller.await("/instance/43/taskexecution/5/status", "<output-property name=\"greeting\">hi world</output-property>")
                    .contains("<task-status>SUCCESSFUL</task-status>"));
            controller.await("/instance/43/taskexecution/5/output/stdout", "stdout>>hello world");
            controller.await("/agentrequests/4", "Removed Managed Monitor [old]");
            assertFalse(Files.exists(monitor));
        }
    }

    @Test
    void tasksThatCannotStartAndUnknownRequestsFail() throws Exception {
        // This script lies outside controlchannel and is reached only through a task name that
        // climbs out with "..". The "ran" file it would create lets the last assertion prove it
        // never ran.
        Path outside = Files.createDirectories(home.resolve("outside")).resolve("run.sh");
        Files.writeString(outside, "#!/bin/sh\ntouch ran\n");
        assertTrue(outside.toFile().setExecutable(true));
        // The controlchannel directory exists but holds no task named "missing".
        Files.createDirectories(home.resolve("controlchannel"));
        try (FakeController controller = new FakeController(home)) {
            AgentTransport transport = transport(controller.agentContext(home), true);
            controller.answer("/agentrequests", "<arguments>" + taskExecution(1, "../outside", "6", "") + taskExecution(2, "missing", "7", "")
                    + "<request id='3' method='GET' uri='/nowhere'/></arguments>");

            transport.poll();
            transport.shutdown();

            // No identity request runs in this test, and the status paths here have no /instance
            // prefix. Both unstartable tasks still get a FAILED status with task-started false.
            assertTrue(controller.await("/taskexecution/6/status", "<task-started>false</task-started>").contains("FAILED"));
            assertTrue(controller.await("/taskexecution/7/status", "<task-started>false</task-started>").contains("FAILED"));
            controller.await("/agentrequests/1", "Could not start task [../outside]");
            // A request whose uri no handler serves is answered with status code 500.
            controller.await("/agentrequests/3", "<status-code>500</status-code>");
            assertFalse(Files.exists(home.resolve("outside/ran")));
        }
    }

    /**
     * Takes the identity and monitor manager from the context attributes "Agent-Identity" and
     * "Agent-Monitor-Manager". orchestrationEnabled decides whether setup yields a transport.
     */
    private static AgentTransport transport(RequestHandlerContext context, boolean orchestrationEnabled) {
        return new OneWayAgentInitializer((AgentIdentity) context.getAttribute("Agent-Identity"), null,
                (AgentMonitorManager) context.getAttribute("Agent-Monitor-Manager"), context, orchestrationEnabled, LOGGER, false).setup();
    }

    /**
     * For example, (3, "greet", "5", extra) gives a GET request with id 3 on
     * /systemagent/controlchannel/taskexecution. Its arguments hold task-name greet and
     * task-execution-id 5, followed by the extra XML as given. Nothing is escaped, so names and
     * arguments go into the XML verbatim.
     */
    private static String taskExecution(int requestId, String taskName, String taskExecutionId, String arguments) {
        return "<request id='" + requestId + "' method='GET' uri='/systemagent/controlchannel/taskexecution'><arguments><task-name>"
                + taskName + "</task-name><task-execution-id>" + taskExecutionId + "</task-execution-id>" + arguments + "</arguments></request>";
    }
}
