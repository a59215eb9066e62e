// Stand-in for the maker's common agent services library, which cannot be had: hands out the aggregator of a metric, creating it on first use.
package com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi;

import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.boot.IMetricAggregator;

public interface IMetricReporterFactory
{
    IMetricAggregator safeGetAggregator(AgentRawMetricIdentifier metricIdentifier)
            throws MetricReporterTypeMismatchException, MetricOverflowException;
}
