/*
 * Runs a periodic monitor's task each time the scheduler fires it. The first firing creates the
 * task and keeps it. Later firings reuse it until cancel is called, and a failed creation leaves
 * the field null so the next firing tries again. Both fields are volatile because cancel can run
 * on a thread other than the scheduler's.
 */
package com.fenvetra.ee.agent.systemagent.components.monitormanager.managed;

import com.fenvetra.ee.agent.commonservices.metricgeneration.MetricGenerationService;
import com.fenvetra.ee.agent.systemagent.api.ITask;
import com.fenvetra.ee.util.javaspecific.threads.IAgentRunnable;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs a periodic monitor's task once per scheduled firing. The task is created on the first run
 * and reused; a failed creation is tried again on the next firing.
 */
public class PeriodicTaskRunner extends MonitorTaskRunner implements IAgentRunnable {

    private static final Logger logger = LogManager.getLogger(PeriodicTaskRunner.class.getName());

    private volatile ITask task;
    private volatile boolean cancelled;

    public PeriodicTaskRunner(ManagedMonitorTaskMetaData taskMetaData, MetricGenerationService metricService,
                              IAgentScheduledExecutorService scheduler, ManagedMonitorDelegate managedMonitorDelegate) {
        super(taskMetaData, metricService, scheduler, managedMonitorDelegate);
    }

    @Override
    public void run() {
        // A firing that begins after cancel does nothing. One already past this check still runs
        // the task.
        if (cancelled) {
            return;
        }
        try {
            // The field is checked and set without a lock. If two firings overlapped, each could
            // create its own task.
            if (task == null) {
                task = createTask();
            }
            runTask(task);
        } catch (Exception e) {
            logger.warn("Error running periodic task [" + getTaskName() + "]", e);
        }
    }

    public void cancel() {
        // The flag is set before stop is called, so a firing that starts afterwards will not run
        // the stopped task again.
        cancelled = true;
        ITask currentTask = task;
        if (currentTask != null) {
            currentTask.stop();
        }
    }
}
