/*
 * Runs a task that outlives its timeout through TaskExecuterRunnable. It checks that the fake
 * controller receives a TIMEDOUT status for task 9 and never a SUCCESSFUL one.
 */
package com.fenvetra.ee.agent.systemagent.task;

import com.fenvetra.ee.agent.systemagent.api.ITask;
import com.fenvetra.ee.agent.systemagent.api.TaskExecutionContext;
import com.fenvetra.ee.agent.systemagent.api.TaskOutput;
import com.fenvetra.ee.testing.FakeController;
import com.fenvetra.ee.util.javaspecific.scheduler.ExecutorFactory;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.fenvetra.ee.testing.FakeController.LOGGER;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TaskExecuterRunnableTest {

    @TempDir
    Path home;

    @Test
    void taskRunningPastItsTimeoutIsReportedTimedOutAndNeverSuccessful() throws Exception {
        // A scheduler of its own for the runnable, shut down in finally even if the controller
        // fails.
        IAgentScheduledExecutorService scheduler = ExecutorFactory.newScheduledThreadPool(1, Thread::new, LOGGER);
        try (FakeController controller = new FakeController(home)) {
            ITask slowTask = new ITask() {
                public TaskOutput execute(Map<String, String> arguments, TaskExecutionContext context) {
                    try {
                        // Sleeps longer than the timeout of 1 given below; restoring the interrupt
                        // flag keeps a cancellation visible to the caller.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    return new TaskOutput("done");
                }

                public void stop() {
                }
            };

            // run is called on the test thread, and the status is then awaited on the controller.
            new TaskExecuterRunnable(slowTask, "9", Map.of(), new TaskExecutionContext(), 1,
                    new ControllerUtil("127.0.0.1", controller.port(), "42"), scheduler, false, new OutputPropertyGatherer(null)).run();

            controller.await("/taskexecution/9/status", "<task-status>TIMEDOUT</task-status>");
            // The task still returns done after its sleep, yet no recorded request carries
            // SUCCESSFUL.
            assertTrue(controller.getRequests().stream().noneMatch(request -> request[1].contains("SUCCESSFUL")));
        } finally {
            scheduler.shutdownNow();
        }
    }
}
