// Stand-in for the maker's common agent services library, which cannot be had: no more metrics may be created.
package com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi;

public class MetricOverflowException extends Exception
{
}
