package com.fenvetra.ee.agent.systemagent.task.sigar;

import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.boot.IMetricAggregator;

/**
 * Turns a cumulative counter into a per-second rate, divided by a factor (1024 turns bytes into
 * KB). The first call only stores a baseline and returns 0; a counter that went backwards, for
 * example after a reset, starts a new baseline the same way.
 */
class FactorAndDeltaReporter {

    private final IMetricAggregator aggregator;
    private final int factor;
    private long lastValue = -1;
    private long lastTimestamp;

    FactorAndDeltaReporter(IMetricAggregator aggregator, int factor) {
        this.aggregator = aggregator;
        this.factor = factor;
    }

    /**
     * @return the rate reported, so callers can add it to their totals
     */
    synchronized long report(long cumulativeValue) {
        long now = System.currentTimeMillis();
        long rate = 0;
        if (lastValue >= 0 && cumulativeValue >= lastValue && now > lastTimestamp) {
            rate = (cumulativeValue - lastValue) * 1000 / (now - lastTimestamp) / factor;
            aggregator.report(rate);
        }
        lastValue = cumulativeValue;
        lastTimestamp = now;
        return rate;
    }
}
