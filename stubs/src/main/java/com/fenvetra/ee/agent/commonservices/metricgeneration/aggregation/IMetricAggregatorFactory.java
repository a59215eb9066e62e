// Stand-in for the maker's common agent services library, which cannot be had: hands out the aggregator of a metric, creating it on first use.
package com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation;

import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.IMetricReporterFactory;

public interface IMetricAggregatorFactory extends IMetricReporterFactory
{
}
