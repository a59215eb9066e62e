package com.fenvetra.ee.agent.systemagent.components.monitormanager;

import com.fenvetra.ee.task.TaskMetaData;

/**
 * An unmanaged monitor: a single task that starts it, whose output the agent does not read.
 */
public class UnmanagedMonitorMetaData extends MonitorMetaData {

    private final TaskMetaData initTaskMetaData;

    public UnmanagedMonitorMetaData(String name, boolean enabled, TaskMetaData initTaskMetaData) {
        super(name, enabled);
        this.initTaskMetaData = initTaskMetaData;
    }

    public TaskMetaData getInitTaskMetaData() {
        return initTaskMetaData;
    }
}
