package com.fenvetra.ee.agent.systemagent.api;

/**
 * Only the console output methods are sealed here. Subclasses cannot override println or
 * printlnErr, so all monitor output goes through the AJavaTask implementation.
 */
public abstract class AManagedMonitor extends AJavaTask {

    @Override
    public final void println(String message) {
        super.println(message);
    }

    @Override
    public final void printlnErr(String message) {
        super.printlnErr(message);
    }

    /**
     * @param metricName Name of the metric to write to the controller
     * @return A metric writer which must be used to send metrics to the controller
     */
    public MetricWriter getMetricWriter(String metricName){
        return new MetricWriter(this, metricName);
    }

    /**
     * @param metricName Name of the metric to write to the controller
     * @param metricAggregationType One of the values [AVERAGE],[SUM] or [OBSERVATION]
     * @return A metric writer which must be used to send metrics to the controller
     */
    public MetricWriter getMetricWriter(String metricName, String metricAggregationType) throws IllegalArgumentException{
        // Validation runs before the writer exists, so an invalid type throws without building a
        // writer. Unlike the four-argument overload, null is rejected here.
        validateMetricAggregation(metricAggregationType);
        MetricWriter writer = new MetricWriter(this, metricName);
        writer.setMetricAggregationType(metricAggregationType);
        return writer;
    }

    /**
     * @param metricName Name of the metric to write to the controller
     * @param metricAggregationType One of the values [AVERAGE],[SUM] or [OBSERVATION]
     * @param timeRollupType One of the values [AVERAGE],[SUM] or [CURRENT]
     * @param clusterRollupType One of the values [INDIVIDUAL] or [COLLECTIVE]
     * @return A metric writer which must be used to send metrics to the controller
     */
    public MetricWriter getMetricWriter(String metricName, String metricAggregationType, String timeRollupType, String clusterRollupType ) throws IllegalArgumentException{

        // In this overload null means "leave unset" and is passed through to the writer. The
        // guards are needed because each validator rejects null outright.
        if(metricAggregationType != null){
            validateMetricAggregation(metricAggregationType);
        }
        if(timeRollupType != null){
            validateTimeRollup(timeRollupType);
        }
        if(clusterRollupType != null){
            validateClusterRollup(clusterRollupType);
        }
        MetricWriter writer = new MetricWriter(this, metricName);
        writer.setMetricAggregationType(metricAggregationType);
        writer.setMetricTimeRollupType(timeRollupType);
        writer.setMetricClusterRollupType(clusterRollupType);

        return writer;
    }

    /**
     * Matching is exact and case-sensitive, so "average" or " SUM" throws
     * IllegalArgumentException.
     */
    private void validateMetricAggregation(String metricAggregationType) {
        if(metricAggregationType == null || (
                !(metricAggregationType.equals("AVERAGE")
                || metricAggregationType.equals("OBSERVATION")
                || metricAggregationType.equals("SUM"))))
            throw new IllegalArgumentException("Invalid Metric Aggregation Type specified, the valid types are [" +
                    "AVERAGE" +
                    "],[" + "SUM" +
                    "] and [" + "OBSERVATION" +"]");
    }

    /**
     * The valid set differs from aggregation: CURRENT replaces OBSERVATION.
     */
    private void validateTimeRollup(String timeRollupType) {

        if(timeRollupType == null || (
                !(timeRollupType.equals("AVERAGE")
                || timeRollupType.equals("SUM")
                || timeRollupType.equals("CURRENT")
        )))
            throw new IllegalArgumentException("Invalid Metric Time Rollup Type specified, the valid types are [" +
                    "AVERAGE" +"],[" + "SUM"
                    + "] and [" + "CURRENT" +"]");

    }

    private void validateClusterRollup(String clusterRollup) {

        if(clusterRollup == null || (
                !(clusterRollup.equals("COLLECTIVE")
                || clusterRollup.equals("INDIVIDUAL")
        )))
            throw new IllegalArgumentException("Invalid Metric Cluster Rollup Type specified, the valid types are [" +
                    "COLLECTIVE" +"]and [" +
                    "INDIVIDUAL" +"]");

    }
}
