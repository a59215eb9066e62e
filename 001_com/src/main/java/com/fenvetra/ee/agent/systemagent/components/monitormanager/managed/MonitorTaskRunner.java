/*
 * Builds a managed monitor's task from its metadata and runs it, routing each output line to the
 * delegate's output handlers. Executables are built with the task arguments and a snapshot of the
 * environment variables. Java tasks come from JavaTaskCreator, and a self-managed one is
 * initialised with the metric aggregator factory, the scheduler and the delegate. When run, a Java
 * task pushes its lines through a consumer. For an executable, stdout is read on the calling
 * thread and stderr on a separate daemon thread that only logs.
 */
package com.fenvetra.ee.agent.systemagent.components.monitormanager.managed;

import com.fenvetra.ee.agent.commonservices.metricgeneration.MetricGenerationService;
import com.fenvetra.ee.agent.systemagent.api.AJavaTask;
import com.fenvetra.ee.agent.systemagent.api.ISelfManagedTask;
import com.fenvetra.ee.agent.systemagent.api.IStreamConsumer;
import com.fenvetra.ee.agent.systemagent.api.ITask;
import com.fenvetra.ee.agent.systemagent.api.TaskExecutionContext;
import com.fenvetra.ee.agent.systemagent.api.exception.TaskExecutionException;
import com.fenvetra.ee.agent.systemagent.api.exception.TaskInstantiationException;
import com.fenvetra.ee.agent.systemagent.task.ExecTask;
import com.fenvetra.ee.agent.systemagent.task.JavaTaskCreator;
import com.fenvetra.ee.task.ExecTaskMetaData;
import com.fenvetra.ee.task.JavaTaskMetaData;
import com.fenvetra.ee.task.TaskMetaData;
import com.fenvetra.ee.task.TaskType;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;

import java.io.BufferedReader;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Creates the run task of a managed monitor and runs it, handing each line the task writes to the
 * delegate's output handlers. Lines on an executable's stderr are logged.
 */
public class MonitorTaskRunner {

    private static final Logger logger = LogManager.getLogger(MonitorTaskRunner.class.getName());

    private final ManagedMonitorTaskMetaData taskMetaData;
    private final MetricGenerationService metricService;
    private final IAgentScheduledExecutorService scheduler;
    private final ManagedMonitorDelegate managedMonitorDelegate;

    public MonitorTaskRunner(ManagedMonitorTaskMetaData taskMetaData, MetricGenerationService metricService,
                             IAgentScheduledExecutorService scheduler, ManagedMonitorDelegate managedMonitorDelegate) {
        this.taskMetaData = taskMetaData;
        this.metricService = metricService;
        this.scheduler = scheduler;
        this.managedMonitorDelegate = managedMonitorDelegate;
    }

    /**
     * Environment variables are copied when the task is created. For an ExecTask, variables added
     * afterwards do not reach it.
     */
    public ITask createTask() throws TaskInstantiationException {
        TaskMetaData metaData = taskMetaData.getTaskMetaData();
        if (metaData.getTaskType().equals(TaskType.EXECUTABLE)) {
            // The casts rely on the metadata's task type matching its class; a mismatch throws
            // ClassCastException.
            return new ExecTask((ExecTaskMetaData) metaData, taskMetaData.getTaskArguments(), taskMetaData.getEnvironmentVars());
        } else if (metaData.getTaskType().equals(TaskType.JAVA)) {
            ITask task = new JavaTaskCreator((JavaTaskMetaData) metaData).createJavaTask();
            if (task instanceof ISelfManagedTask) {
                ((ISelfManagedTask) task).init(metricService.getMetricAggregatorFactory(), scheduler, managedMonitorDelegate);
            }
            return task;
        }
        // Reached for any task type other than EXECUTABLE or JAVA.
        throw new TaskInstantiationException("Invalid Task Type in task meta data " + metaData);
    }

    /**
     * Blocks until the task has run and, for an executable, until its stdout is closed.
     */
    public void runTask(ITask task) throws TaskExecutionException {
        // A new context is made for each run, carrying only the task directory.
        TaskExecutionContext context = new TaskExecutionContext();
        context.setTaskDir(getTaskDir());
        // Java tasks get their directory and output consumer before execute, so their first lines
        // already reach the handlers.
        if (task instanceof AJavaTask) {
            ((AJavaTask) task).setWorkingDirectory(context.getTaskDir());
            ((AJavaTask) task).setOutputConsumer(new OutputHandlersConsumer());
        }
        task.execute(taskMetaData.getTaskArguments(), context);
        // The readers are read only after execute returns.
        if (task instanceof ExecTask) {
            ExecTask execTask = (ExecTask) task;
            // stderr is drained on its own thread so stdout and stderr are read at the same time.
            // It is a daemon thread, so it never keeps the JVM alive.
            Thread errPump = new Thread(() -> pump(execTask.getErrorReader(), true), "monitor-stderr-" + execTask.getName());
            errPump.setDaemon(true);
            errPump.start();
            // This call returns only when stdout reaches end of stream or fails, which is what
            // makes runTask block.
            pump(execTask.getOutputReader(), false);
        }
    }

    String getTaskName() {
        return taskMetaData.getTaskMetaData().getName();
    }

    /**
     * Returns null for metadata of any other class, and that null is set on the context.
     */
    private String getTaskDir() {
        TaskMetaData metaData = taskMetaData.getTaskMetaData();
        if (metaData instanceof ExecTaskMetaData) {
            return ((ExecTaskMetaData) metaData).getTaskDir();
        } else if (metaData instanceof JavaTaskMetaData) {
            return ((JavaTaskMetaData) metaData).getTaskDir();
        }
        return null;
    }

    /**
     * An IOException ends the loop quietly at debug level. The caller of runTask never sees it.
     */
    private void pump(BufferedReader reader, boolean isErrorStream) {
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (isErrorStream) {
                    logger.warn("Task [" + getTaskName() + "] error output: " + line);
                } else {
                    reportLine(line);
                }
            }
        } catch (IOException e) {
            logger.debug("Stopped reading output of task [" + getTaskName() + "]: " + e.getMessage());
        }
    }

    private void reportLine(String line) {
        // Blank and whitespace-only lines are skipped. Other lines reach every handler already
        // trimmed.
        if (line.trim().isEmpty()) {
            return;
        }
        for (IMonitorOutputHandler outputHandler : managedMonitorDelegate.getOutputHandlers()) {
            try {
                outputHandler.parseAndReportLine(line.trim());
            } catch (RuntimeException e) {
                logger.warn("Could not report line [" + line + "] of task [" + getTaskName() + "]: " + e.getMessage());
            }
        }
    }

    /**
     * Connects a Java task's pushed output to the same handlers as executable stdout. It never
     * reports itself inactive.
     */
    private class OutputHandlersConsumer implements IStreamConsumer {

        @Override
        public void consumeLine(String line) {
            reportLine(line);
        }

        @Override
        public boolean isActive() {
            return true;
        }
    }
}
