package com.fenvetra.ee.agent.systemagent.components.monitormanager;

/**
 * What a monitor's monitor.xml says about it, common to managed and unmanaged monitors.
 */
public abstract class MonitorMetaData {

    private final String name;
    private final boolean enabled;

    protected MonitorMetaData(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
