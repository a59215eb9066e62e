/*
 * Immutable value naming a monitor, its managed or unmanaged kind, and the identity file path it
 * reports under, with a toString meant for log lines.
 */
package com.fenvetra.ee.agent.nodes;

import com.fenvetra.ee.agent.systemagent.components.monitormanager.MonitorType;

/**
 * A monitor reporting for a node, with the identity file it reports under.
 */
public class NodeMonitor {

    private final String name;
    private final MonitorType monitorType;
    private final String nodeIdentityFilePath;

    public NodeMonitor(String name, MonitorType monitorType, String nodeIdentityFilePath) {
        this.name = name;
        this.monitorType = monitorType;
        this.nodeIdentityFilePath = nodeIdentityFilePath;
    }

    public String getName() {
        return name;
    }

    public MonitorType getMonitorType() {
        return monitorType;
    }

    public String getNodeIdentityFilePath() {
        return nodeIdentityFilePath;
    }

    @Override
    public String toString() {
        // Fields are concatenated as they are, so a null field prints as "null".
        return "NodeMonitor[name=" + name + ", monitorType=" + monitorType + ", nodeIdentityFilePath=" + nodeIdentityFilePath + "]";
    }
}
