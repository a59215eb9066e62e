/*
 * Runs one monitor task on a dedicated daemon thread. start launches a thread that creates the
 * task on the first run and then runs it until it returns, and isRunning reports whether that
 * thread is still alive. The stopped flag is one-way: after stop, start and any thread not yet
 * past its check do nothing. The current task is also asked to stop.
 */
package com.fenvetra.ee.agent.systemagent.components.monitormanager.managed;

import com.fenvetra.ee.agent.commonservices.metricgeneration.MetricGenerationService;
import com.fenvetra.ee.agent.systemagent.api.ITask;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs a long-running monitor task on its own thread, reading its output until it ends.
 */
public class ContinuousTaskRunner extends MonitorTaskRunner {

    private static final Logger logger = LogManager.getLogger(ContinuousTaskRunner.class.getName());

    private volatile ITask task;
    private volatile Thread runnerThread;
    private volatile boolean stopped;

    public ContinuousTaskRunner(ManagedMonitorTaskMetaData taskMetaData, MetricGenerationService metricService,
                                IAgentScheduledExecutorService scheduler, ManagedMonitorDelegate managedMonitorDelegate) {
        super(taskMetaData, metricService, scheduler, managedMonitorDelegate);
    }

    synchronized void start() {
        // Synchronized with stop, so stop cannot slip in between this check and the launch. An
        // alive thread makes a second start a no-op.
        if (stopped || isRunning()) {
            return;
        }
        runnerThread = new Thread(this::runUntilDone, "continuous-task-" + getTaskName());
        // Daemon, so this thread does not keep the JVM running.
        runnerThread.setDaemon(true);
        runnerThread.start();
    }

    boolean isRunning() {
        Thread thread = runnerThread;
        return thread != null && thread.isAlive();
    }

    synchronized void stop() {
        stopped = true;
        ITask currentTask = task;
        if (currentTask != null) {
            currentTask.stop();
        }
    }

    private void runUntilDone() {
        try {
            // Rechecks stopped under the lock, because stop may arrive after start launched this
            // thread. The task is created only once and reused when the runner is restarted.
            synchronized (this) {
                if (stopped) {
                    return;
                }
                if (task == null) {
                    task = createTask();
                }
            }
            logger.info("Starting continuous task [" + getTaskName() + "]");
            runTask(task);
            logger.info("Continuous task [" + getTaskName() + "] ended");
        } catch (Exception e) {
            logger.warn("Error running continuous task [" + getTaskName() + "]", e);
        }
    }
}
