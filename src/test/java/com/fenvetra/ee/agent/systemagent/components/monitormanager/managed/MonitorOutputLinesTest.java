/*
 * Feeds text lines to the metric and event output handlers and checks what reaches the aggregator
 * factory or the built event. Metric lines are comma-separated key=value pairs whose keys and enum
 * values match in any case. A metric line with a bad value, a missing or empty name, an unknown
 * enum or no name key is dropped without an exception. The event builder instead throws
 * IllegalArgumentException on bad input, and returns null for DEBUG severity.
 */
package com.fenvetra.ee.agent.systemagent.components.monitormanager.managed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.AgentRawMetricData;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricAggregatorType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.events.MachineEventData;
import com.fenvetra.ee.util.log4j.Log4JLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.Test;

class MonitorOutputLinesTest {

    @Test
    void metricLinesWithTheirTypesDefaultsAndBadForms() {
        // A limit of 100 metrics is far above the two this test registers, so no line is dropped
        // for lack of room.
        SystemMetricAggregatorFactory factory = new SystemMetricAggregatorFactory(new Log4JLogger(LogManager.getLogger("test")), null, 100);
        MetricOutputHandler handler = new MetricOutputHandler(factory);
        // This line and the next name the same metric, one with spaces after the commas and
        // upper-case values, the other with an upper-case key and lower-case values. Both reach
        // one SUM aggregator, so its sum is 20 + 22 = 42.
        handler.parseAndReportLine("name=Custom Metrics|Disk|Free, value=20, aggregator=SUM, time-rollup=SUM, cluster-rollup=COLLECTIVE");
        handler.parseAndReportLine("NAME=Custom Metrics|Disk|Free,value=22,aggregator=sum,time-rollup=sum,cluster-rollup=collective");
        // Only name and value are given: the aggregator defaults to AVERAGE and the cluster rollup
        // to INDIVIDUAL, and 10.5 is reported as 11.
        handler.parseAndReportLine("name=Custom Metrics|Load, value=10.5");
        for (String bad : new String[] {"name=Custom Metrics|Bad, value=ten", "name=Custom Metrics|Bad, aggregator=SUM",
                "name=, value=1", "name=Custom Metrics|Bad, value=1, aggregator=MOST", "name=Custom Metrics|Bad, value=1, time-rollup=X",
                "event-type=CUSTOM, severity=INFO, value=3", "Custom Metrics|Bad=1"}) {
            handler.parseAndReportLine(bad);
        }
        // the same name under another aggregator type is refused, and the line dropped
        handler.parseAndReportLine("name=Custom Metrics|Disk|Free, value=1, aggregator=OBSERVATION, time-rollup=SUM");

        // The two are Disk|Free and Load; neither the bad lines nor the conflicting one registered
        // a third metric.
        assertEquals(2, factory.getRegisteredMetrics().length);
        List<AgentRawMetricData> metrics = new ArrayList<>();
        factory.collateTimeslice(metrics, new ArrayList<>());
        assertEquals(2, metrics.size());
        for (AgentRawMetricData metric : metrics) {
            if (metric.getIdentifier().getName().equals("Custom Metrics|Disk|Free")) {
                assertEquals(MetricAggregatorType.SUM, metric.getIdentifier().getMetricAggregatorType());
                assertEquals(MetricTimeRollupType.SUM, metric.getIdentifier().getTimeRollupType());
                assertEquals(MetricClusterRollupType.COLLECTIVE, metric.getIdentifier().getClusterRollupType());
                assertEquals(42, metric.getValue().getSum());
            } else {
                assertEquals("Custom Metrics|Load", metric.getIdentifier().getName());
                assertEquals(MetricAggregatorType.AVERAGE, metric.getIdentifier().getMetricAggregatorType());
                assertEquals(MetricClusterRollupType.INDIVIDUAL, metric.getIdentifier().getClusterRollupType());
                assertEquals(11, metric.getValue().getSum());
            }
        }
    }

    @Test
    void eventLinesAndTheirBadForms() {
        // The message keeps its inner comma, because a comma followed by text without '=' stays in
        // the value. The message also becomes the summary and stays among the event properties,
        // while event-type, severity and sub-type do not; severity matches in lower case too.
        MachineEventData event = EventOutputHandler.createMachineEventData(
                "event-type=CUSTOM, severity=warn, sub-type=disk, message=disk full, please check, path=/var", 7);
        assertEquals(EventType.CUSTOM, event.getType());
        assertEquals(NotificationSeverity.WARN, event.getNotificationSeverity());
        assertEquals("disk", event.getSubType());
        assertEquals("disk full, please check", event.getSummary());
        assertEquals(7, event.getMachineID());
        assertEquals(Map.of("message", "disk full, please check", "path", "/var"), event.getEventProperties());

        // DEBUG severity yields no event rather than an exception.
        assertNull(EventOutputHandler.createMachineEventData("event-type=CUSTOM, severity=DEBUG, message=x", 7));
        // Missing severity, an empty or unknown event type, and an unknown severity are each
        // refused with IllegalArgumentException; the line itself serves as the assertion message.
        for (String bad : new String[] {"event-type=CUSTOM, message=x", "event-type=, severity=INFO", "event-type=OTHER, severity=INFO",
                "event-type=CUSTOM, severity=LOUD"}) {
            assertThrows(IllegalArgumentException.class, () -> EventOutputHandler.createMachineEventData(bad, 7), bad);
        }
    }
}
