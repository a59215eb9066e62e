package com.fenvetra.ee.agent.systemagent.task.sigar;

import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.boot.IMetricAggregator;

/**
 * Reports a cumulative counter as it is, and its per-second rate since the previous call. The first
 * call, and a call after the counter went backwards, report the counter only.
 */
public class DiffReporter {

    private final IMetricAggregator total;
    private final IMetricAggregator perSecond;
    private long lastValue = -1;
    private long lastTimestamp;

    public DiffReporter(IMetricAggregator total, IMetricAggregator perSecond) {
        this.total = total;
        this.perSecond = perSecond;
    }

    /**
     * @return the per-second rate, 0 when none could be computed
     */
    public synchronized long report(long cumulativeValue) {
        long now = System.currentTimeMillis();
        long rate = 0;
        total.report(cumulativeValue);
        if (lastValue >= 0 && cumulativeValue >= lastValue && now > lastTimestamp) {
            rate = (cumulativeValue - lastValue) * 1000 / (now - lastTimestamp);
            perSecond.report(rate);
        }
        lastValue = cumulativeValue;
        lastTimestamp = now;
        return rate;
    }
}
