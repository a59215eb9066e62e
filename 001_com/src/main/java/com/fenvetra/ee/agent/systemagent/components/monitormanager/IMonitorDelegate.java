/*
 * Contract for the handler of one MonitorType. getType names the kind it serves, and the other
 * methods act on a monitor's metadata or name together with its config map.
 */
package com.fenvetra.ee.agent.systemagent.components.monitormanager;

import com.fenvetra.ee.agent.systemagent.components.monitormanager.exception.MonitorInitializationException;

import java.util.Map;
import java.util.Set;

/**
 * Starts, stops and lists the monitors of one kind.
 */
public interface IMonitorDelegate {

    MonitorType getType();

    void initializeMonitor(MonitorMetaData monitorMetaData, Map<String, String> monitorConfig) throws MonitorInitializationException;

    boolean stopMonitor(String monitorName, Map<String, String> monitorConfig);

    Set<String> getInstalledMonitors();
}
