/*
 * Holds everything needed to run one managed monitor's task: the task metadata, how and how often
 * it runs, its arguments and its environment variables. All of it is fixed at construction except
 * the environment variables, which can be added at any time and are read back as snapshots. Task
 * runners read these values when they build and run the task.
 */
package com.fenvetra.ee.agent.systemagent.components.monitormanager.managed;

import com.fenvetra.ee.task.TaskMetaData;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The run task of a managed monitor with how it is executed, its arguments and its environment.
 */
public class ManagedMonitorTaskMetaData {

    private final TaskMetaData taskMetaData;
    private final ExecutionStyle executionStyle;
    private final int executionFrequency;
    private final Map<String, String> taskArguments;
    /**
     * The only mutable state here. Both methods that touch it are synchronized, so a putAll is
     * never seen half done.
     */
    private final Map<String, String> environmentVars = new HashMap<String, String>();

    /**
     * @param executionFrequency seconds between two runs of a periodic task, -1 when not configured
     */
    public ManagedMonitorTaskMetaData(TaskMetaData taskMetaData, ExecutionStyle executionStyle, int executionFrequency,
                                      Map<String, String> taskArguments) {
        this.taskMetaData = taskMetaData;
        this.executionStyle = executionStyle;
        this.executionFrequency = executionFrequency;
        // Copied so later changes to the caller's map do not reach this object. The getter returns
        // this copy itself, not another one.
        this.taskArguments = new HashMap<String, String>(taskArguments);
    }

    public TaskMetaData getTaskMetaData() {
        return taskMetaData;
    }

    public ExecutionStyle getExecutionStyle() {
        return executionStyle;
    }

    public int getExecutionFrequency() {
        return executionFrequency;
    }

    public Map<String, String> getTaskArguments() {
        return taskArguments;
    }

    public synchronized void addEnvironmentVars(Map<String, String> environmentVars) {
        this.environmentVars.putAll(environmentVars);
    }

    public synchronized Map<String, String> getEnvironmentVars() {
        // A snapshot. Variables added after this call do not appear in a map already handed out.
        return Collections.unmodifiableMap(new HashMap<String, String>(environmentVars));
    }
}
