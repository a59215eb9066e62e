/*
 * Wraps a MonitorTaskRunner so a scheduler can run a monitor task repeatedly. The task is created
 * once up front, run on each scheduled run, and stopped through stop().
 */
package com.fenvetra.ee.agent.systemagent.components.monitormanager.managed;

import com.fenvetra.ee.agent.commonservices.metricgeneration.MetricGenerationService;
import com.fenvetra.ee.agent.systemagent.api.ITask;
import com.fenvetra.ee.agent.systemagent.api.exception.TaskExecutionException;
import com.fenvetra.ee.agent.systemagent.api.exception.TaskInstantiationException;
import com.fenvetra.ee.util.javaspecific.threads.IAgentRunnable;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ScheduledTaskRunner implements IAgentRunnable
{
    private final MonitorTaskRunner taskRunner;
    /**
     * Volatile because run() may replace the task on a scheduler thread while stop() reads it from
     * another thread.
     */
    private volatile ITask task;

    private static Logger logger = LogManager.getLogger(ScheduledTaskRunner.class.getName());

    public ScheduledTaskRunner(ManagedMonitorTaskMetaData envTaskMetaData,
                               MetricGenerationService metricService,
                               IAgentScheduledExecutorService scheduler,
                               ManagedMonitorDelegate managedMonitorDelegate)
            throws TaskInstantiationException
    {
        taskRunner = new MonitorTaskRunner(envTaskMetaData, metricService, scheduler, managedMonitorDelegate);
        // A creation failure here propagates out of the constructor, so no runner exists without a
        // first creation attempt.
        task = taskRunner.createTask();
    }

    @Override
    public void run()
    {
        try
        {
            // If the held task is null, creation is retried on every run until one is obtained.
            if (task == null)
                task = taskRunner.createTask();
            taskRunner.runTask(task);
        }
        catch (TaskExecutionException | TaskInstantiationException e)
        {
            // Errors are logged and swallowed so that a single failed run does not throw out of
            // run().
            logger.error("An error occurred while running the task", e);
        }
    }

    public void stop()
    {
        // stop() does nothing while no task exists.
        if (task != null)
            task.stop();
    }
}
