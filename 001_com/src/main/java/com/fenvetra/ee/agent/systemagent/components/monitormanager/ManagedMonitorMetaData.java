package com.fenvetra.ee.agent.systemagent.components.monitormanager;

import com.fenvetra.ee.agent.systemagent.components.monitormanager.managed.ManagedMonitorTaskMetaData;
import com.fenvetra.ee.task.TaskMetaData;

/**
 * A managed monitor: an optional init task run once, and the run task whose output is reported.
 */
public class ManagedMonitorMetaData extends MonitorMetaData {

    private final TaskMetaData initTaskMetaData;
    private final ManagedMonitorTaskMetaData runMonitorMetaData;

    public ManagedMonitorMetaData(String name, boolean enabled, TaskMetaData initTaskMetaData,
                                  ManagedMonitorTaskMetaData runMonitorMetaData) {
        super(name, enabled);
        this.initTaskMetaData = initTaskMetaData;
        this.runMonitorMetaData = runMonitorMetaData;
    }

    /**
     * Null when the monitor has no init task.
     */
    public TaskMetaData getInitTaskMetaData() {
        return initTaskMetaData;
    }

    public ManagedMonitorTaskMetaData getRunMonitorMetaData() {
        return runMonitorMetaData;
    }
}
