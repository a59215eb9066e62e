// Stand-in for the maker's extension API library, which cannot be had: how the values of a metric are aggregated.
package com.appdynamics.sim.agent.extensions.api.metrics;

public enum ExtensionMetricAggregatorType {
    AVERAGE,
    SUM,
    OBSERVATION,
    AVAILABILITY,
    PERCENTILE
}
