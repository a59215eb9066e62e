/*
 * Formats one metric value per call into a comma-separated key=value line and hands it to the
 * owning monitor's println. The name is fixed at construction. The three type setters may be
 * called at any time and affect only later printMetric calls.
 */
package com.fenvetra.ee.agent.systemagent.api;

/**
 * Writes the values of one metric of a Java monitor as lines the machine agent reports, for
 * example "name=Custom Metrics|Queue|Size,value=12,aggregator=OBSERVATION". Types left null fall
 * back to the agent's defaults.
 */
public class MetricWriter {

    private final AManagedMonitor monitor;
    private final String metricName;
    private String metricAggregationType;
    private String metricTimeRollupType;
    private String metricClusterRollupType;

    public MetricWriter(AManagedMonitor monitor, String metricName) {
        this.monitor = monitor;
        this.metricName = metricName;
    }

    public void setMetricAggregationType(String metricAggregationType) {
        this.metricAggregationType = metricAggregationType;
    }

    public void setMetricTimeRollupType(String metricTimeRollupType) {
        this.metricTimeRollupType = metricTimeRollupType;
    }

    public void setMetricClusterRollupType(String metricClusterRollupType) {
        this.metricClusterRollupType = metricClusterRollupType;
    }

    public void printMetric(String value) {
        // The value is written exactly as given, with no formatting.
        StringBuilder line = new StringBuilder("name=").append(metricName).append(",value=").append(value);
        // Each optional part is appended only when set, always in the order aggregator,
        // time-rollup, cluster-rollup. With none set, the line is just "name=...,value=...".
        if (metricAggregationType != null) {
            line.append(",aggregator=").append(metricAggregationType);
        }
        if (metricTimeRollupType != null) {
            line.append(",time-rollup=").append(metricTimeRollupType);
        }
        if (metricClusterRollupType != null) {
            line.append(",cluster-rollup=").append(metricClusterRollupType);
        }
        monitor.println(line.toString());
    }
}
