/*
 * Computes one percentile per aggregation window from the raw values reported since the previous
 * window. Reports append to a list under the object's lock, and aggregate swaps in an empty list
 * under the same lock, then sorts the taken values outside it. It picks the percentile value and
 * writes it as sum, current, max and min with a count of 1. The last computed value is kept
 * separately and can be read or reset to zero.
 */
package com.appdynamics.agent.sim.metrics;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.math.DoubleMath;
import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.AMetricAggregator;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricAggregatorType;
import com.fenvetra.ee.controller.api.dto.RawMetricValue;
import com.fenvetra.ee.util.javaspecific.atomic.AgentAtomicLongImpl;
import com.fenvetra.ee.util.spi.IAgentAtomicLong;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SimplePercentileMetricAggregator extends AMetricAggregator {

    /**
     * Values reported since the last aggregate; the list is replaced rather than cleared, so the
     * list being sorted is never the one that reporters append to.
     */
    @VisibleForTesting List<Long> valuesReported;

    public enum PercentileType {
        PERCENTILE_95(95.0);

        private final double value;

        PercentileType (double newValue) {
            this.value = newValue;
        }

        public double getValue () {
            return value;
        }
    }
    private final IAgentAtomicLong lastAggregatedValue;
    private PercentileType percentileType;

    /**
     * Creates an aggregator that reports the given percentile of the values seen per aggregation.
     *
     * @param percentileType the percentile to compute
     */
    public SimplePercentileMetricAggregator(PercentileType percentileType) {
        super();

        this.lastAggregatedValue = new AgentAtomicLongImpl(0);

        this.valuesReported = new ArrayList<Long>();
        this.percentileType = percentileType;
    }

    @Override
    public MetricAggregatorType getType() {
        return MetricAggregatorType.PERCENTILE;
    }

    /**
     * Records the value for the next aggregation.
     */
    protected void _report(long value) {
        synchronized (this) {
            valuesReported.add(value);
            setAsChanged();
        }
    }

    @Override
    public long getLastAggregatedValue() {
        return lastAggregatedValue.get();
    }

    @Override
    public void resetLastAggregateValue() {
        lastAggregatedValue.set(0);
    }

    @Override
    public RawMetricValue aggregate() {
        RawMetricValue val = new RawMetricValue();
        List<Long> values;
        long percentileLongValue;
        synchronized (this) {
            // Swapping under the lock sends any report that arrives during sorting to the new
            // list.
            values = valuesReported;
            valuesReported = new ArrayList<Long>();
            setAsUnchanged();
        }
        Collections.sort(values);
        // Worked index: PERCENTILE_95 with 20 values gives 95*20/100-1 = 18, a whole number, so
        // the result is the integer average of positions 18 and 19. With 10 values it gives 8.5,
        // which is rounded up to position 9, the largest value.
        double percentileIndex = getPercentileIndex(percentileType.getValue(), values.size());
        // An empty window gets index -1, so the returned value has no fields set and the last
        // aggregated value keeps its previous number.
        if (percentileIndex >=0) {
            if (DoubleMath.isMathematicalInteger(percentileIndex)) {
                int percentileIndexInt = (int) percentileIndex;
                if (percentileIndex < (values.size() - 1)) {
                    percentileLongValue = ((values.get(percentileIndexInt)  + values.get(percentileIndexInt + 1))/2);
                } else {
                    // A whole index at the last position has no neighbour, so that value alone is
                    // used; a single value gets index 0 and lands here.
                    percentileLongValue = (values.get(percentileIndexInt));
                }
            } else {
                int percentileIndexInt = (int) java.lang.Math.ceil(percentileIndex);
                percentileLongValue = values.get(percentileIndexInt);
            }
            lastAggregatedValue.set(percentileLongValue);
            val.setSum(percentileLongValue);
            val.setCurrent(percentileLongValue);
            val.setMax(percentileLongValue);
            val.setMin(percentileLongValue);
            val.setCount(1);
        }
        return val;
    }

    @VisibleForTesting
    double getPercentileIndex (double percentile,long count) {
        // An empty list yields -1 and a single value yields 0, so both are handled before the
        // formula is applied.
        if (count == 0) {
            return -1;

        } else if (count == 1){
            return 0;

        } else {
            return ((percentile * count) / 100) - 1;
        }
    }
}
