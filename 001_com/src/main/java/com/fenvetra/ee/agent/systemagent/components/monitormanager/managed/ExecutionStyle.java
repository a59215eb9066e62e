package com.fenvetra.ee.agent.systemagent.components.monitormanager.managed;

/**
 * How a managed monitor's run task is executed: every few seconds, once, or as a long-running
 * process that is restarted when it dies.
 */
public enum ExecutionStyle {
    PERIODIC,
    SCHEDULED,
    CONTINUOUS
}
