// Stand-in for the maker's common agent services library, which cannot be had: the sum, average, observation and availability aggregators.
package com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation;

import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricAggregatorType;
import com.fenvetra.ee.controller.api.dto.RawMetricValue;

/**
 * Keeps total, count, smallest, largest and last value of a timeslice. SUM reports the total,
 * AVERAGE and AVAILABILITY the total with its count (the controller divides), OBSERVATION the last
 * value as a single observation.
 */
class StandardMetricAggregator extends AMetricAggregator
{
    private final MetricAggregatorType type;

    private long sum;
    private int count;
    private long min;
    private long max;
    private long current;
    private volatile long lastAggregatedValue;

    StandardMetricAggregator(MetricAggregatorType type)
    {
        this.type = type;
    }

    @Override
    public MetricAggregatorType getType()
    {
        return type;
    }

    @Override
    protected void _report(long value)
    {
        report(value, 1, value, value);
    }

    @Override
    public synchronized void report(long value, long count, long min, long max)
    {
        if (this.count == 0)
        {
            this.min = min;
            this.max = max;
        }
        else
        {
            this.min = Math.min(this.min, min);
            this.max = Math.max(this.max, max);
        }
        this.sum += value;
        this.count += (int) count;
        this.current = value;
        setAsChanged();
    }

    @Override
    public synchronized RawMetricValue aggregate()
    {
        RawMetricValue val = new RawMetricValue();
        if (count > 0)
        {
            if (type == MetricAggregatorType.OBSERVATION)
            {
                val.setSum(current);
                val.setCurrent(current);
                val.setMin(current);
                val.setMax(current);
                val.setCount(1);
                lastAggregatedValue = current;
            }
            else
            {
                val.setSum(sum);
                val.setCurrent(current);
                val.setMin(min);
                val.setMax(max);
                val.setCount(count);
                lastAggregatedValue = type == MetricAggregatorType.SUM ? sum : sum / count;
            }
        }
        sum = 0;
        count = 0;
        setAsUnchanged();
        return val;
    }

    @Override
    public long getLastAggregatedValue()
    {
        return lastAggregatedValue;
    }

    @Override
    public void resetLastAggregateValue()
    {
        lastAggregatedValue = 0;
    }
}
