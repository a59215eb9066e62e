// Stand-in for the maker's common agent services library, which cannot be had: a listener an aggregator can be given.
package com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.boot;

public interface IMetricListener
{
}
