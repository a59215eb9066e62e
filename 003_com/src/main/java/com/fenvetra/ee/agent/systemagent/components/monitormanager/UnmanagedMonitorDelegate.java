/*
 * Runs unmanaged monitors as one-shot tasks and tracks which ones are installed. initializeMonitor
 * builds a task from the monitor's init task metadata, executes it with the monitor properties
 * and, on success, records the metadata under the monitor name. stopMonitor builds and executes a
 * task from that same stored init metadata and then drops the entry. getInstalledMonitors returns
 * the live key view of the synchronized map, so callers that stop monitors while iterating must
 * copy it first.
 */
package com.fenvetra.ee.agent.systemagent.components.monitormanager;

import com.fenvetra.ee.agent.systemagent.api.ITask;
import com.fenvetra.ee.agent.systemagent.api.TaskExecutionContext;
import com.fenvetra.ee.agent.systemagent.api.exception.TaskInstantiationException;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.exception.MonitorInitializationException;
import com.fenvetra.ee.agent.systemagent.task.ExecTask;
import com.fenvetra.ee.agent.systemagent.task.JavaTaskCreator;
import com.fenvetra.ee.task.ExecTaskMetaData;
import com.fenvetra.ee.task.JavaTaskMetaData;
import com.fenvetra.ee.task.TaskMetaData;
import com.fenvetra.ee.task.TaskType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class UnmanagedMonitorDelegate implements IMonitorDelegate
{
    private static Logger logger = Logger.getLogger(UnmanagedMonitorDelegate.class.getName());

    /**
     * Keyed by monitor name; an entry exists only after an init task has run without throwing, and
     * it lasts until a successful stop.
     */
    private final Map<String,UnmanagedMonitorMetaData> monitors = Collections.synchronizedMap(new HashMap<String,UnmanagedMonitorMetaData>());

    public UnmanagedMonitorDelegate()
    {

    }

    public MonitorType getType()
    {
        return MonitorType.UNMANAGED;
    }

    public void initializeMonitor(MonitorMetaData monitorMetaData, Map<String, String> monitorConfig) throws MonitorInitializationException
    {
        // The cast sits outside the try, so metadata of another type fails with ClassCastException
        // rather than MonitorInitializationException.
        UnmanagedMonitorMetaData metaData = (UnmanagedMonitorMetaData) monitorMetaData;
        TaskMetaData initTaskMetaData = metaData.getInitTaskMetaData();

        // Disabled monitors are neither run nor recorded, so they never appear in
        // getInstalledMonitors.
        if(!monitorMetaData.isEnabled()){
            logger.info("Not initializing unmanaged monitor ["
                + initTaskMetaData.getName()
                + "] - Disabled in configuration file.");
            return;
        }

        logger.info("Initializing unmanaged monitor ["
                + initTaskMetaData.getName()
                + "]");

        try
        {
            ITask task = createTask(initTaskMetaData, monitorConfig);
            task.execute(monitorConfig, new TaskExecutionContext());

            monitors.put(monitorMetaData.getName(), metaData);

        } catch(Throwable e)
        {
            logger.warn("Error initializing unmanaged monitor [" + initTaskMetaData.getName() +"]", e);
            // Any Throwable, including a TaskInstantiationException from createTask, is wrapped,
            // so NodeMonitorManager.readConfig can log it and move on.
            throw new MonitorInitializationException(e);
        }
    }


    public boolean stopMonitor(String monitorName, Map<String, String> monitorConfig)
    {

        // The name must be installed: an unknown name gives null metadata and a
        // NullPointerException before the try block.
        UnmanagedMonitorMetaData metaData = monitors.get(monitorName);
        TaskMetaData taskMetadata = metaData.getInitTaskMetaData();
        // A null config, as NodeMonitorManager passes, becomes an empty map for the task.
        monitorConfig = monitorConfig == null ? Collections.<String, String>emptyMap() : monitorConfig;

        try
        {
            ITask task = createTask(taskMetadata, monitorConfig);
            task.execute(monitorConfig, new TaskExecutionContext());

            // The entry is removed only on success; on failure the monitor stays installed and
            // false is returned.
            monitors.remove(monitorName);

        } catch(Throwable e)
        {
            logger.warn("Error stopping monitor [" + monitorName +"]", e);
            return false;
        }

        return true;

    }


    private ITask createTask(TaskMetaData metaData, Map<String, String> monitorConfig) throws TaskInstantiationException
    {
     // Executable tasks receive the config both at construction and at execute, while Java tasks
     // receive it only at execute. Any other type throws TaskInstantiationException, which both
     // callers catch.
     if (metaData.getTaskType().equals(TaskType.EXECUTABLE))
     {
         ExecTaskMetaData execData = (ExecTaskMetaData) metaData;
         return new ExecTask(execData, monitorConfig);
     } else if (metaData.getTaskType().equals(TaskType.JAVA))
     {
         JavaTaskMetaData javaTaskData = (JavaTaskMetaData) metaData;
         JavaTaskCreator javaTaskCreator = new JavaTaskCreator(javaTaskData);
         return javaTaskCreator.createJavaTask();
     }
     else
     {
         throw new TaskInstantiationException("Invalid Task Type in task meta data " + metaData);
     }
    }

    public Set<String> getInstalledMonitors()
    {
        return this.monitors.keySet() ;
    }
}
