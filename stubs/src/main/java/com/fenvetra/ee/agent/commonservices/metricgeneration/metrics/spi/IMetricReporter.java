// Stand-in for the maker's common agent services library, which cannot be had: takes the values reported for one metric.
package com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi;

public interface IMetricReporter
{
    void report(long value);
}
