/*
 * Turns monitor output lines of comma-separated key=value tokens into metric reports. A line is
 * used only if it starts with "name=". It is split into a token map by the base class, and its
 * name and value are checked. The value is parsed into a long, with decimals rounded. The
 * aggregator and rollup names are resolved into enum constants, and the value is reported to the
 * aggregator the reporter factory returns for that identifier. A bad line is logged and dropped,
 * so one malformed line never stops the caller.
 */
package com.fenvetra.ee.agent.systemagent.components.monitormanager.managed;

import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.AgentRawMetricIdentifier;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.IMetricReporterFactory;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricAggregatorType;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricOverflowException;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricReporterTypeMismatchException;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.util.string.StringOperations;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reports metric lines of managed monitors, for example
 * "name=Custom Metrics|Disk|Free, value=20, aggregator=OBSERVATION, time-rollup=CURRENT, cluster-rollup=COLLECTIVE".
 * Aggregator, time rollup and cluster rollup default to AVERAGE, AVERAGE and INDIVIDUAL.
 */
public class MetricOutputHandler extends MonitorOutputHandler {

    private static final Logger logger = LogManager.getLogger(MetricOutputHandler.class.getName());

    /**
     * Keys are written lower-case because createTokenMap lower-cases every key it reads.
     */
    static final String METRIC_NAME = "name";
    static final String METRIC_VALUE = "value";
    static final String METRIC_AGGREGATOR = "aggregator";
    static final String METRIC_TIME_ROLLUP = "time-rollup";
    static final String METRIC_CLUSTER_ROLLUP = "cluster-rollup";

    private final IMetricReporterFactory metricReporterFactory;

    public MetricOutputHandler(IMetricReporterFactory metricReporterFactory) {
        this.metricReporterFactory = metricReporterFactory;
    }

    @Override
    public void parseAndReportLine(String monitorLine) {
        // The prefix check ignores case, so "NAME=x" passes. A line starting with "name =" (a
        // space before "=") is skipped silently, even though the token map would have trimmed the
        // key.
        if (!monitorLine.toLowerCase().startsWith(METRIC_NAME + "=")) {
            return;
        }
        try {
            Map<String, String> tokenMap = createTokenMap(monitorLine);
            String name = tokenMap.get(METRIC_NAME);
            String value = tokenMap.get(METRIC_VALUE);
            // An empty value is not caught here. It reaches parseValue, where
            // Double.parseDouble("") throws a NumberFormatException, and that is logged by the
            // IllegalArgumentException handler.
            if (name == null || name.isEmpty() || value == null) {
                logger.warn("Metric line needs a name and a value: " + monitorLine);
                return;
            }
            long metricValue = parseValue(value);
            // valueOf throws IllegalArgumentException for an unknown name such as "SUM2". The line
            // is then logged and dropped, and nothing is reported.
            AgentRawMetricIdentifier metricIdentifier = new AgentRawMetricIdentifier(name,
                    MetricAggregatorType.valueOf(upperCaseOr(tokenMap.get(METRIC_AGGREGATOR), "AVERAGE")),
                    MetricTimeRollupType.valueOf(upperCaseOr(tokenMap.get(METRIC_TIME_ROLLUP), "AVERAGE")),
                    MetricClusterRollupType.valueOf(upperCaseOr(tokenMap.get(METRIC_CLUSTER_ROLLUP), "INDIVIDUAL")),
                    MetricHoleHandlingType.REGULAR_COUNTER);
            metricReporterFactory.safeGetAggregator(metricIdentifier).report(metricValue);
        } catch (IllegalArgumentException e) {
            logger.warn("Invalid metric line [" + monitorLine + "]: " + e.getMessage());
        } catch (MetricReporterTypeMismatchException e) {
            logger.warn("Metric reporter type mismatch for line [" + monitorLine + "]", e);
        } catch (MetricOverflowException e) {
            logger.warn("Metric limit reached, dropping line [" + monitorLine + "]", e);
        }
    }

    private static String upperCaseOr(String value, String defaultValue) {
        // Null and "" both fall back to the default, so "aggregator=" behaves like no aggregator
        // token at all.
        return value == null || value.isEmpty() ? defaultValue : StringOperations.toUppercaseEnglishLocale(value);
    }

    /**
     * Decimal values are rounded, so "10.5" reports 11.
     */
    private static long parseValue(String value) {
        // Whole numbers are tried first, so a long such as "9007199254740993" keeps its exact
        // value instead of passing through a double.
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            // Math.round rounds halves upward: "2.5" gives 3 and "-2.5" gives -2. Text that is not
            // a number throws a NumberFormatException out of this method.
            return Math.round(Double.parseDouble(value));
        }
    }
}
