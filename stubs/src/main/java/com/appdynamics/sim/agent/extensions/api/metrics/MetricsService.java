// Stand-in for the maker's extension API library, which cannot be had: the service extensions report metric values through.
package com.appdynamics.sim.agent.extensions.api.metrics;

import com.appdynamics.sim.agent.extensions.api.rawdata.RawDataLong;

public interface MetricsService {
    boolean reportMetric(String metricName,
                         ExtensionMetricAggregatorType aggregatorType,
                         ExtensionMetricTimeRollupType timeRollupType,
                         ExtensionMetricClusterRollupType clusterRollupType,
                         ExtensionMetricHoleHandlingType holeHandlingType,
                         long value);

    boolean reportMetric(String metricName,
                         ExtensionMetricAggregatorType aggregatorType,
                         ExtensionMetricTimeRollupType timeRollupType,
                         ExtensionMetricClusterRollupType clusterRollupType,
                         ExtensionMetricHoleHandlingType holeHandlingType,
                         RawDataLong rawValue);

    boolean reportMetric(String metricName,
                         ExtensionMetricAggregatorType aggregatorType,
                         ExtensionMetricHoleHandlingType holeHandlingType,
                         long value);

    boolean reportMetric(String metricName,
                         ExtensionMetricAggregatorType aggregatorType,
                         ExtensionMetricHoleHandlingType holeHandlingType,
                         RawDataLong rawValue);

    boolean reportMetric(String metricName, ExtensionMetricAggregatorType aggregatorType, long value);

    boolean reportMetric(String metricName, ExtensionMetricAggregatorType aggregatorType, RawDataLong value);
}
