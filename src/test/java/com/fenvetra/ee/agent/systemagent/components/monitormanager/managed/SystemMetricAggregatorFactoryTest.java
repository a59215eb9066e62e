/*
 * Drives the system metric aggregator factory through its timeslice cycle with a hand-set clock.
 * Aggregators are fetched per identifier and fed values. Collating a timeslice hands back each
 * metric reported since the last collation and then starts afresh. A limit caps how many metrics
 * are held until idle ones expire by the clock.
 */
package com.fenvetra.ee.agent.systemagent.components.monitormanager.managed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.DummyAggregator;
import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.boot.IMetricAggregator;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.AgentRawMetricData;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.AgentRawMetricIdentifier;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricAggregatorType;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.dto.RawMetricValue;
import com.fenvetra.ee.util.log4j.Log4JLogger;
import com.google.common.base.Ticker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.Test;

class SystemMetricAggregatorFactoryTest {

    /**
     * Nanoseconds the fake ticker returns; tests move time forward by adding to this instead of
     * sleeping.
     */
    private final AtomicLong nanos = new AtomicLong();
    private final Ticker ticker = new Ticker() {
        @Override
        public long read() {
            return nanos.get();
        }
    };

    /**
     * The limit is the most metrics the factory holds at once, and the ticker makes expiry follow
     * nanos.
     */
    private SystemMetricAggregatorFactory factory(int limit) {
        return new SystemMetricAggregatorFactory(new Log4JLogger(LogManager.getLogger("test")), null, limit, ticker);
    }

    /**
     * Only the name and aggregator type vary; the rollups and hole handling are the same for every
     * metric in these tests.
     */
    private static AgentRawMetricIdentifier id(String name, MetricAggregatorType type) {
        return new AgentRawMetricIdentifier(name, type, MetricTimeRollupType.AVERAGE, MetricClusterRollupType.INDIVIDUAL,
                MetricHoleHandlingType.REGULAR_COUNTER);
    }

    /**
     * Collates one timeslice and indexes the values by metric name; the TreeMap sorts the names,
     * so key lists compare in a fixed order.
     */
    private static Map<String, RawMetricValue> timeslice(SystemMetricAggregatorFactory factory) {
        List<AgentRawMetricData> registered = new ArrayList<>();
        factory.collateTimeslice(registered, new ArrayList<>());
        Map<String, RawMetricValue> values = new TreeMap<>();
        registered.forEach(data -> values.put(data.getIdentifier().getName(), data.getValue()));
        return values;
    }

    @Test
    void valuesAreAggregatedPerTimeslice() throws Exception {
        SystemMetricAggregatorFactory factory = factory(10);
        // Each value goes to all three aggregator kinds, so the results differ only by kind. SUM
        // gives 4 + 10 + 1 = 15, AVERAGE keeps count 3, min 1 and max 10, and OBSERVATION keeps
        // only the last value, 1, with count 1.
        for (long value : new long[] {4, 10, 1}) {
            factory.safeGetAggregator(id("sum", MetricAggregatorType.SUM)).report(value);
            factory.safeGetAggregator(id("avg", MetricAggregatorType.AVERAGE)).report(value);
            factory.safeGetAggregator(id("obs", MetricAggregatorType.OBSERVATION)).report(value);
        }
        Map<String, RawMetricValue> first = timeslice(factory);
        assertEquals(15, first.get("sum").getSum());
        assertEquals(3, first.get("avg").getCount());
        assertEquals(1, first.get("avg").getMin());
        assertEquals(10, first.get("avg").getMax());
        assertEquals(1, first.get("obs").getCurrent());
        assertEquals(1, first.get("obs").getCount());

        // Nothing was reported since the last collation, so no metric appears, not even with a
        // zero value.
        assertTrue(timeslice(factory).isEmpty());
        factory.safeGetAggregator(id("sum", MetricAggregatorType.SUM)).report(2);
        Map<String, RawMetricValue> third = timeslice(factory);
        // Only the sum metric, reported again, comes back; avg and obs stay absent.
        assertEquals(1, third.size());
        assertEquals(2, third.get("sum").getSum());
    }

    @Test
    void metricsBeyondTheLimitAreDroppedUntilIdleOnesExpire() throws Exception {
        // There is room for two metrics, and a and b fill it.
        SystemMetricAggregatorFactory factory = factory(2);
        factory.safeGetAggregator(id("a", MetricAggregatorType.SUM)).report(1);
        factory.safeGetAggregator(id("b", MetricAggregatorType.SUM)).report(1);
        IMetricAggregator third = factory.safeGetAggregator(id("c", MetricAggregatorType.SUM));
        // The third name gets a DummyAggregator, whose report on the next line leaves no trace in
        // the timeslice.
        assertTrue(third instanceof DummyAggregator);
        third.report(1);
        assertEquals(List.of("a", "b"), new ArrayList<>(timeslice(factory).keySet()));

        // Moves the clock one second past the expiry time with no reports, so a and b are idle
        // long enough to expire and free room for c.
        nanos.addAndGet(TimeUnit.SECONDS.toNanos(SystemMetricAggregatorFactory.DEFAULT_EXPIRATION_TIME_SECONDS + 1));
        factory.safeGetAggregator(id("c", MetricAggregatorType.SUM)).report(5);
        assertEquals(5, timeslice(factory).get("c").getSum());
    }
}
