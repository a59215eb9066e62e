/*
 * Reports named long-valued metrics through average, sum and observed shortcuts, or with explicit
 * rollup, time-rollup and cluster strings and optional min, max and count.
 */
package com.appdynamics.agent.sdk;

public interface IMetricPublisher {

    void reportAverageMetric(String name, long value);

    void reportSumMetric(String name, long value);

    void reportObservedMetric(String name, long value);

    void reportMetric(String name, long value, String rollup, String timerollup, String cluster);

    void reportMetric(String name, long value, long min, long max, long count, String rollup, String timerollup, String cluster);

}
