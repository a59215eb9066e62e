// Stand-in for the maker's common agent services library, which cannot be had: base of the aggregators; every way of reporting ends in _report.
package com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation;

import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.boot.IMetricAggregator;
import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.boot.IMetricListener;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AMetricAggregator implements IMetricAggregator
{
    private final AtomicBoolean changed = new AtomicBoolean(false);
    private volatile IMetricListener metricListener;

    protected AMetricAggregator()
    {
    }

    protected abstract void _report(long value);

    @Override
    public void report(long value)
    {
        _report(value);
    }

    @Override
    public void report(long value, boolean backgroundOK)
    {
        _report(value);
    }

    @Override
    public void reportBypassBackgroundProcessing(long value)
    {
        _report(value);
    }

    /**
     * Aggregators that cannot take combined values count the total as one value.
     */
    @Override
    public void report(long value, long count, long min, long max)
    {
        _report(value);
    }

    /**
     * Values are not buffered per thread, so there is nothing to flush.
     */
    @Override
    public void flushMetricsForCurrentThread()
    {
    }

    @Override
    public void setMetricListener(IMetricListener metricListener)
    {
        this.metricListener = metricListener;
    }

    @Override
    public boolean isChanged()
    {
        return changed.get();
    }

    protected void setAsChanged()
    {
        changed.set(true);
    }

    protected void setAsUnchanged()
    {
        changed.set(false);
    }
}
