// Stand-in for the maker's common agent services library, which cannot be had: the controller did not register the metrics.
package com.fenvetra.ee.agent.commonservices.metricgeneration.metrics;

public class MetricRegistrationException extends Exception
{
}
