// Stand-in for the maker's common agent services library, which cannot be had: a metric already exists with another aggregator type.
package com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi;

public class MetricReporterTypeMismatchException extends Exception
{
    public MetricReporterTypeMismatchException(String message)
    {
        super(message);
    }
}
