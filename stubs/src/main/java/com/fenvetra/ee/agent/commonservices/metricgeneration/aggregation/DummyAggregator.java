// Stand-in for the maker's common agent services library, which cannot be had: the aggregator handed out when no real one can be made; it drops every value.
package com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation;

import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.boot.IMetricAggregator;
import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.boot.IMetricListener;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricAggregatorType;
import com.fenvetra.ee.controller.api.dto.RawMetricValue;

public class DummyAggregator implements IMetricAggregator
{
    @Override
    public RawMetricValue aggregate()
    {
        return new RawMetricValue();
    }

    @Override
    public boolean isChanged()
    {
        return false;
    }

    @Override
    public void report(long value)
    {
    }

    @Override
    public void report(long value, boolean backgroundOK)
    {
    }

    @Override
    public void report(long value, long count, long min, long max)
    {
    }

    @Override
    public void reportBypassBackgroundProcessing(long value)
    {
    }

    @Override
    public long getLastAggregatedValue()
    {
        return 0;
    }

    @Override
    public void resetLastAggregateValue()
    {
    }

    @Override
    public void flushMetricsForCurrentThread()
    {
    }

    @Override
    public void setMetricListener(IMetricListener metricListener)
    {
    }

    /**
     * A dummy has no type; no metric's type check is made against it.
     */
    @Override
    public MetricAggregatorType getType()
    {
        return null;
    }
}
