/*
 * Default timings and limits for managed monitors: a 60-second periodic run interval, a 30-second
 * continuous check interval and a 1000-metric cap.
 */
package com.fenvetra.ee.agent.systemagent.components.monitormanager.managed;

/**
 * Declares default configuration for managed monitor
 *
 */
public class ManagedMonitorDelegateConstants {

    public static final int DEFAULT_PERIODIC_TASK_EXECUTION_FREQUENCY_IN_SECONDS = 60;
    public static final int DEFAULT_CONTINOUS_TASK_MONITORING_FREQUENCY_IN_SECONDS = 30;
    public static final int DEFAULT_MAX_METRICS_ALLOWED = 1000;
    

}
