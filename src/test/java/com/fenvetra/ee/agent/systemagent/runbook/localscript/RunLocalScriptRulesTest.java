/*
 * Checks the rules for running local-script operations: where a script may live, how arguments and
 * environment reach it, and how a timeout stops it. It also checks that the runbook handler runs
 * each operation id once and reports each outcome once. Scripts are written into a temporary home
 * with a shell header and execute permission. Operations are built with script-path as their first
 * property.
 */
package com.fenvetra.ee.agent.systemagent.runbook.localscript;

import com.fenvetra.ee.agent.systemagent.runbook.localscript.executor.ScriptExecutor;
import com.fenvetra.ee.agent.systemagent.runbook.localscript.executor.ScriptExecutorBuilder;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.runbook.RunLocalScriptOperation;
import com.fenvetra.ee.rest.controller.request.SystemAgentPollingConfigurationRequest;
import com.fenvetra.ee.testing.FakeController;
import com.fenvetra.ee.util.httpclient.HttpExecutionResponse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.fenvetra.ee.testing.FakeController.LOGGER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RunLocalScriptRulesTest {

    @TempDir
    Path home;

    @Test
    void onlyExistingScriptsInsideLocalScriptsRun() throws Exception {
        // Each script under test runs touch ran, so the check for home/ran at the end shows that
        // none of them ran.
        Path outside = script(home.resolve("outside.sh"), "touch ran");
        Files.createDirectories(home.resolve("local-scripts"));
        Files.createSymbolicLink(home.resolve("local-scripts/link.sh"), outside);
        script(home.resolve("local-scripts-old/old.sh"), "touch ran");
        // Four escapes are tried: an absolute path outside, a .. step out of local-scripts, a link
        // inside local-scripts that points out, and a sibling directory whose name only begins
        // with local-scripts. Each is refused with the same message naming the real path of home.
        for (String path : new String[]{outside.toString(), "local-scripts/../outside.sh", "local-scripts/link.sh", "local-scripts-old/old.sh"}) {
            RunLocalScriptResponse response = RunLocalScriptActionHandler.handleOperation(operation(7, path), home.toString());
            assertTrue(response.hasExecutionErrorOccurred(), path);
            assertTrue(response.getErrorMessage().endsWith("must reside in '" + home.toRealPath() + "/local-scripts'"), response.getErrorMessage());
        }
        RunLocalScriptResponse missing = RunLocalScriptActionHandler.handleOperation(operation(8, "local-scripts/missing.sh"), home.toString());
        // A missing script is reported with the path joined to home as given, not with its real
        // path.
        assertEquals("File " + home + "/local-scripts/missing.sh does not exist", missing.getErrorMessage());
        assertFalse(Files.exists(home.resolve("ran")));
    }

    @Test
    void scriptGetsTheArgumentsAndTheEnvironmentOfTheOperation() throws Exception {
        // The script prints each argument in brackets, then the environment variables on one line.
        script(home.resolve("local-scripts/show.sh"), "for a in \"$@\"; do echo \"[$a]\"; done\n"
                + "echo \"$GREETING $NAME $PLACE|$ENV_SYSTEM_PROPERTIES|$ENV_STARTUP_OPTIONS\"");
        // Trimming each part of script-args "one, two words ," and dropping the empty last part
        // yields the arguments one and two words.
        RunLocalScriptOperation operation = operation(9, "local-scripts/show.sh", new NameValuePair("script-args", "one, two words ,"),
                new NameValuePair("ENV_GREETING", "hello"), new NameValuePair("ENV_NAME", "replaced"));
        operation.setEnvironment(new NameValuePair[]{new NameValuePair("PLACE", "here")});
        operation.setCustomEnvironmentProperties(new NameValuePair[]{new NameValuePair("NAME", "world")});
        // System properties reach the script joined as a=1,b=2 in ENV_SYSTEM_PROPERTIES, and
        // startup options, which have no values, as -Xmx1g,-Dx in ENV_STARTUP_OPTIONS.
        operation.setSystemProperties(new NameValuePair[]{new NameValuePair("a", "1"), new NameValuePair("b", "2")});
        operation.setStartupOptions(new NameValuePair[]{new NameValuePair("-Xmx1g", null), new NameValuePair("-Dx", null)});

        RunLocalScriptResponse response = RunLocalScriptActionHandler.handleOperation(operation, home.toString());

        assertFalse(response.hasExecutionErrorOccurred(), response.getErrorMessage());
        assertEquals("[one]\n[two words]\nhello world here|a=1,b=2|-Xmx1g,-Dx\n", response.getFirstNLines().toString());
    }

    @Test
    void scriptRunningPastItsTimeoutIsStoppedAndFails() throws Exception {
        script(home.resolve("local-scripts/slow.sh"), "sleep 5");
        // Builds the executor directly, with a one-second timeout against a five-second sleep.
        ScriptExecutor executor = new ScriptExecutorBuilder().workingDirectory(home.toString()).shouldUseWorkingDirectoryAsNameQualifier(true)
                .scriptPath("local-scripts/slow.sh").timeout(1).timeoutUnit(TimeUnit.SECONDS).getScriptExecutor();
        long start = System.currentTimeMillis();

        executor.execute();
        executor.blockUntilScriptCompletes();

        // Finishing in under four seconds shows the script was stopped rather than left to finish
        // its sleep.
        assertTrue(System.currentTimeMillis() - start < 4000);
        assertTrue(executor.hasErrorOccurredDuringExecution());
        assertInstanceOf(TimeoutException.class, executor.getThrowable());
    }

    @Test
    void operationRunsOnceAndItsOutcomeIsReportedOnceUnlessExecutionIsDisabled() throws Exception {
        Path marker = home.resolve("runs");
        script(home.resolve("local-scripts/count.sh"), "echo run >> " + marker);
        try (FakeController controller = new FakeController(home)) {
            RunbookHandler runbook = new RunbookHandler("127.0.0.1", controller.port(), "42", home.toString(), null, false);
            // The second answer repeats operation 1, which must not run again, so the marker file
            // keeps one line.
            runbook.configurationChanged(answer(operation(1, "local-scripts/count.sh"), operation(2, "local-scripts/missing.sh")));
            runbook.configurationChanged(answer(operation(1, "local-scripts/count.sh")));
            assertEquals(1, Files.readAllLines(marker).size());

            // Statuses come out once: the first request carries both, and the next one carries
            // none.
            assertEquals("1=SUCCESSFUL 2=FAILED", reportedStatuses(runbook));
            assertEquals("", reportedStatuses(runbook));
            // With execution disabled, a new operation id neither runs nor gets a status.
            runbook.switchOperationExecutionDisabled(true);
            runbook.configurationChanged(answer(operation(3, "local-scripts/count.sh")));
            assertEquals("", reportedStatuses(runbook));
            assertEquals(1, Files.readAllLines(marker).size());
        }
    }

    /**
     * Lets the runbook fill a fresh polling request and reads back each operation-status element
     * as id=status, joined by spaces, e.g. 1=SUCCESSFUL 2=FAILED.
     */
    private String reportedStatuses(RunbookHandler runbook) {
        SystemAgentPollingConfigurationRequest request = new SystemAgentPollingConfigurationRequest("127.0.0.1", 1, "42", LOGGER);
        runbook.setLastUpdatedConfiguration(request);
        Matcher status = Pattern.compile("<operation-status name=\"(\\d+)\">(\\w+)<").matcher(request.toXML());
        StringBuilder statuses = new StringBuilder();
        while (status.find()) {
            statuses.append(status.group(1)).append('=').append(status.group(2)).append(' ');
        }
        return statuses.toString().trim();
    }

    /**
     * Builds the controller's answer XML by hand and writes only the first property, script-path,
     * so any other properties of the operation are left out.
     */
    private static SystemAgentPollingConfigurationRequest answer(RunLocalScriptOperation... operations) throws Exception {
        StringBuilder xml = new StringBuilder("<arguments>");
        for (RunLocalScriptOperation operation : operations) {
            xml.append("<operation><op><id>").append(operation.getId()).append("</id><properties><properties><name>script-path</name><value>")
                    .append(operation.getProperties()[0].getValue()).append("</value></properties></properties></op></operation>");
        }
        return new SystemAgentPollingConfigurationRequest(new HttpExecutionResponse(200, xml + "</arguments>"), LOGGER);
    }

    /**
     * script-path is always placed first, which answer relies on.
     */
    private static RunLocalScriptOperation operation(long id, String scriptPath, NameValuePair... properties) {
        RunLocalScriptOperation operation = new RunLocalScriptOperation();
        operation.setId(id);
        NameValuePair[] all = new NameValuePair[properties.length + 1];
        all[0] = new NameValuePair("script-path", scriptPath);
        System.arraycopy(properties, 0, all, 1, properties.length);
        operation.setProperties(all);
        return operation;
    }

    /**
     * Creates the parent directories, prefixes a /bin/sh header and sets the execute bit, failing
     * the test if the bit cannot be set.
     */
    private static Path script(Path path, String body) throws Exception {
        Files.createDirectories(path.getParent());
        Files.writeString(path, "#!/bin/sh\n" + body + "\n");
        assertTrue(path.toFile().setExecutable(true));
        return path;
    }
}
