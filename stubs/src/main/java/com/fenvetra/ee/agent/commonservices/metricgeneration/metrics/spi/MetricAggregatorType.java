// Stand-in for the maker's common agent services library, which cannot be had: how a metric's values are combined within a timeslice.
package com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi;

public enum MetricAggregatorType
{
    OBSERVATION,
    PERCENTILE,
    AVERAGE,
    SUM,
    AVAILABILITY
}
