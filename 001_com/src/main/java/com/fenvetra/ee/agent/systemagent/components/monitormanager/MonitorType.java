/*
 * The two kinds of monitor: managed or unmanaged.
 */
package com.fenvetra.ee.agent.systemagent.components.monitormanager;

public enum MonitorType {
    MANAGED,
    UNMANAGED
}
