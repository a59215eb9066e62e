/*
 * Default values for periodic-task frequency, continuous-task check frequency and the metric count
 * cap.
 */
package com.fenvetra.ee.agent.systemagent.components.monitormanager.managed;

public class ManagedMonitorDelegateConstants
{
    public static final int DEFAULT_PERIODIC_TASK_EXECUTION_FREQUENCY_IN_SECONDS = 60;
    public static final int DEFAULT_CONTINOUS_TASK_MONITORING_FREQUENCY_IN_SECONDS = 30;
    public static final int DEFAULT_MAX_METRICS_ALLOWED = 1450;
}
