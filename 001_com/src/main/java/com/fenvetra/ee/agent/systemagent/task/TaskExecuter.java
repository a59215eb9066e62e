/*
 * Starts an executable task the controller asked for, and wires its output back to the controller.
 * stdout feeds both an output gatherer and an output-property gatherer, while stderr feeds its own
 * gatherer. Both streams are polled on the shared verifier pool. The runnable that runs the task
 * is given its gatherers and both poll schedules before it starts on a new daemon thread, so
 * execute returns at once.
 */
package com.fenvetra.ee.agent.systemagent.task;

import com.fenvetra.ee.agent.systemagent.api.TaskExecutionContext;
import com.fenvetra.ee.util.javaspecific.scheduler.ExecutorFactory;
import com.fenvetra.ee.util.log4j.Log4JLogger;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;

/**
 * Runs a task the controller asked for on a thread of its own. Its stdout and stderr lines are read
 * every {@value #OUTPUT_READ_INTERVAL_MS} ms and sent to the controller, with the output properties
 * they name, and the task's status is reported when it ends or times out.
 */
public class TaskExecuter {

    private static final long OUTPUT_READ_INTERVAL_MS = 100;
    /**
     * Every task started here is given -1 as its timeout.
     */
    private static final int DEFAULT_TIMEOUT = -1;

    /**
     * Shared by every thread the factory makes, including the scheduler's, so names stay unique
     * across tasks.
     */
    private static final AtomicInteger threadNumber = new AtomicInteger(1);
    private static final ThreadFactory threadFactory = runnable -> {
        Thread thread = new Thread(runnable, "Task-Executer-" + threadNumber.getAndIncrement());
        thread.setDaemon(true);
        return thread;
    };
    /**
     * One two-thread scheduler shared by all tasks. It is handed to the runnable and to both
     * output gatherers.
     */
    private static final IAgentScheduledExecutorService scheduler = ExecutorFactory.newScheduledThreadPool(2, threadFactory,
            new Log4JLogger(LogManager.getLogger(TaskExecuter.class.getName())));

    private TaskExecuter() {
    }

    public static void execute(ExecTask task, String taskID, Map<String, String> taskArguments, Set<String> outputPropertyNames,
                               TaskExecutionContext context, ControllerUtil controllerUtil) {
        // Only stdout is searched for output properties; stderr is not given to this gatherer.
        OutputPropertyGatherer propertyGatherer = new OutputPropertyGatherer(outputPropertyNames);
        TaskExecuterRunnable runnable = new TaskExecuterRunnable(task, taskID, taskArguments, context, DEFAULT_TIMEOUT,
                controllerUtil, scheduler, false, propertyGatherer);
        OutputGatherer outputGatherer = new OutputGatherer(taskID, OutputGatherer.STD_OUT, controllerUtil, scheduler);
        OutputGatherer errGatherer = new OutputGatherer(taskID, OutputGatherer.STD_ERR, controllerUtil, scheduler);
        runnable.setOutputGatherer(outputGatherer);
        runnable.setErrGatherer(errGatherer);
        StreamReaderRunnable outReader = new StreamReaderRunnable(task.getOutputReader());
        outReader.addStreamConsumer(outputGatherer);
        outReader.addStreamConsumer(propertyGatherer);
        StreamReaderRunnable errReader = new StreamReaderRunnable(task.getErrorReader());
        errReader.addStreamConsumer(errGatherer);
        // The first poll comes 100 ms after scheduling, then each poll starts 100 ms after the
        // last one ends. The futures go to the runnable, which holds onto the output polling.
        runnable.addOutputCaptureSchedule(TaskThreadPools.getVerifierThreadPool().scheduleWithFixedDelay(outReader,
                OUTPUT_READ_INTERVAL_MS, OUTPUT_READ_INTERVAL_MS, TimeUnit.MILLISECONDS));
        runnable.addOutputCaptureSchedule(TaskThreadPools.getVerifierThreadPool().scheduleWithFixedDelay(errReader,
                OUTPUT_READ_INTERVAL_MS, OUTPUT_READ_INTERVAL_MS, TimeUnit.MILLISECONDS));
        // The task runs on a daemon thread from the same factory, named like "Task-Executer-3".
        threadFactory.newThread(runnable).start();
    }
}
