// Stand-in for the maker's common agent services library, which cannot be had: combines the values of one metric for each timeslice.
package com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.boot;

import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.IMetricReporter;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricAggregatorType;
import com.fenvetra.ee.controller.api.dto.RawMetricValue;

public interface IMetricAggregator extends IMetricReporter
{
    /**
     * Returns the value of the values reported since the last call and starts over.
     */
    RawMetricValue aggregate();

    /**
     * True when values were reported since the last aggregation.
     */
    boolean isChanged();

    void report(long value, boolean backgroundOK);

    /**
     * Reports values already combined elsewhere: their total, how many there were, and their
     * smallest and largest one.
     */
    void report(long value, long count, long min, long max);

    void reportBypassBackgroundProcessing(long value);

    long getLastAggregatedValue();

    void resetLastAggregateValue();

    void flushMetricsForCurrentThread();

    void setMetricListener(IMetricListener metricListener);

    MetricAggregatorType getType();
}
