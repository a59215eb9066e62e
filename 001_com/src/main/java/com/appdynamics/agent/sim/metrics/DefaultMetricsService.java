/*
 * Turns extension metric reports into values fed to per-name aggregators, which come from a
 * reporter factory and are kept in an injected cache keyed by metric name. The shorter
 * reportMetric overloads fill in time and cluster rollup types derived from the aggregator type,
 * plus REGULAR_COUNTER hole handling when none is given. They then funnel into the full
 * long-valued overload, which gets or creates the aggregator, reports the value and returns true;
 * registration problems become false. RawDataLong values that hold no value are logged at debug
 * level and return false before any aggregator is touched.
 */
package com.appdynamics.agent.sim.metrics;

import com.appdynamics.sim.agent.extensions.api.metrics.ExtensionMetricAggregatorType;
import com.appdynamics.sim.agent.extensions.api.metrics.ExtensionMetricClusterRollupType;
import com.appdynamics.sim.agent.extensions.api.metrics.ExtensionMetricHoleHandlingType;
import com.appdynamics.sim.agent.extensions.api.metrics.ExtensionMetricTimeRollupType;
import com.appdynamics.sim.agent.extensions.api.metrics.MetricRegistrationException;
import com.appdynamics.sim.agent.extensions.api.metrics.MetricsService;
import com.appdynamics.sim.agent.extensions.api.rawdata.RawDataLong;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.cache.Cache;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.boot.IMetricAggregator;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.AgentRawMetricIdentifier;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.IMetricReporterFactory;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricAggregatorType;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricOverflowException;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricReporterTypeMismatchException;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.util.system.SystemUtilsTranslateable;

import java.util.concurrent.Callable;

import lombok.extern.slf4j.Slf4j;

/**
 * Uses an external IMetricAggregator, created per metric name, to aggregate the reported metrics.
 */

@Slf4j
public class DefaultMetricsService implements MetricsService {
    /**
     * Provider, so the factory is obtained only when a new aggregator has to be created, inside
     * the cache loader.
     */
    private final Provider<IMetricReporterFactory> metricReporterFactory;
    /**
     * Keyed by metric name only: the types used when the first report created an entry stay with
     * that name until the cache drops it.
     */
    private final Cache<String, IMetricAggregator> aggregators;

    @Inject
    @VisibleForTesting
    public DefaultMetricsService(Provider<IMetricReporterFactory> metricReporterFactory,
                                 @AggregatorCache Cache<String, IMetricAggregator> aggregatorsCache) {
        this.metricReporterFactory = metricReporterFactory;
        this.aggregators = aggregatorsCache;
    }

    @Override
    public boolean reportMetric(String metricName,
                                ExtensionMetricAggregatorType aggregatorType,
                                ExtensionMetricTimeRollupType timeRollupType,
                                ExtensionMetricClusterRollupType clusterRollupType,
                                ExtensionMetricHoleHandlingType holeHandlingType,
                                long value) {
        IMetricAggregator aggregator;
            // Registration failure of any kind (type mismatch, metric overflow or another loader
            // error) is turned into false, so callers never see that exception.
            try {
                aggregator = getOrCreateAggregator(metricName, aggregatorType, timeRollupType, clusterRollupType, holeHandlingType);
            } catch (MetricRegistrationException ex) {
                return false;
            }
            // Reaching here means an aggregator exists for the name, so the value is recorded and
            // success is returned.
            aggregator.report(value);
        return true;
    }

    @Override
    public boolean reportMetric(String metricName,
                                ExtensionMetricAggregatorType aggregatorType,
                                ExtensionMetricTimeRollupType timeRollupType,
                                ExtensionMetricClusterRollupType clusterRollupType,
                                ExtensionMetricHoleHandlingType holeHandlingType,
                                RawDataLong rawValue) {
        // An absent raw value carries an error message instead of a number; the message is logged
        // and the report fails with false.
        if(!rawValue.isPresent()) {
            logError(metricName, rawValue.getError());
            return false;
        }

        // A present value is unboxed to long and goes through the same aggregator path as a plain
        // long.
        return reportMetric(
                metricName,
                aggregatorType,
                timeRollupType,
                clusterRollupType,
                holeHandlingType,
                rawValue.get().longValue());
    }

    @Override
    public boolean reportMetric(String metricName,
                                ExtensionMetricAggregatorType aggregatorType,
                                ExtensionMetricHoleHandlingType holeHandlingType,
                                long value) {
        // Derived rollups: SUM gives SUM time rollup and COLLECTIVE cluster rollup, while AVERAGE
        // gives AVERAGE and INDIVIDUAL. An unsupported aggregator type throws
        // IllegalArgumentException here, outside the try, so it reaches the caller instead of
        // becoming false.
        return reportMetric(metricName,
                aggregatorType,
                timeRollupTypeFromAggregatorType(aggregatorType),
                clusterRollupTypeFromAggregatorType(aggregatorType),
                holeHandlingType,
                value);
    }

    @Override
    public boolean reportMetric(String metricName,
                                ExtensionMetricAggregatorType aggregatorType,
                                ExtensionMetricHoleHandlingType holeHandlingType,
                                RawDataLong rawValue) {

        return reportMetric(metricName,
                aggregatorType,
                timeRollupTypeFromAggregatorType(aggregatorType),
                clusterRollupTypeFromAggregatorType(aggregatorType),
                holeHandlingType,
                rawValue);

    }

    @Override
    public boolean reportMetric(String metricName,
                                ExtensionMetricAggregatorType aggregatorType,
                                long value) {

        // With no hole handling given, REGULAR_COUNTER is used.
        return reportMetric(
                metricName,
                aggregatorType,
                timeRollupTypeFromAggregatorType(aggregatorType),
                clusterRollupTypeFromAggregatorType(aggregatorType),
                ExtensionMetricHoleHandlingType.REGULAR_COUNTER,
                value);
    }

    @Override
    public boolean reportMetric(String metricName, ExtensionMetricAggregatorType aggregatorType, RawDataLong value) {

        return reportMetric(
                metricName,
                aggregatorType,
                timeRollupTypeFromAggregatorType(aggregatorType),
                clusterRollupTypeFromAggregatorType(aggregatorType),
                ExtensionMetricHoleHandlingType.REGULAR_COUNTER,
                value);
    }

    @VisibleForTesting
    IMetricAggregator getOrCreateAggregator(final String metricName,
                                            final ExtensionMetricAggregatorType aggregatorType,
                                            final ExtensionMetricTimeRollupType timeRollupType,
                                            final ExtensionMetricClusterRollupType clusterRollupType,
                                            final ExtensionMetricHoleHandlingType holeHandlingType)
            throws MetricRegistrationException {

        // Fast path: an existing aggregator is returned without building a loader. Only on a miss
        // is get called with a Callable, which Guava runs once per key while concurrent callers
        // for that key wait for its result.
        IMetricAggregator aggregator = aggregators.getIfPresent(metricName);

        if (aggregator == null) {
            try {
                aggregator = aggregators.get(metricName, new Callable<IMetricAggregator>() {
                    @Override
                    public IMetricAggregator call() throws Exception {
                        // The extension enums are mapped to the platform enums by constant name; a
                        // name with no match throws IllegalArgumentException inside the loader and
                        // ends up in the generic error branch.
                        AgentRawMetricIdentifier id = new AgentRawMetricIdentifier(
                                metricName,
                                aggregatorTypeFromExtension(aggregatorType),
                                timeRollupTypeFromExtension(timeRollupType),
                                clusterRollupTypeFromExtension(clusterRollupType),
                                holeHandlingTypeFromExtension(holeHandlingType));
                        // Exceptions thrown here are wrapped by the cache before they reach the
                        // catch below, which is why it inspects getCause() rather than the caught
                        // exception itself.
                        return metricReporterFactory.get().safeGetAggregator(id);
                    }
                });
            } catch (Exception ex) {
                String msg;
                // Type mismatch: the name is already registered with different aggregation types.
                if (ex.getCause() instanceof MetricReporterTypeMismatchException) {
                    msg = "Attempted to register metric " + metricName + " with different aggregation types than already existing. " +
                            "Could not report metric.";
                } else if (ex.getCause() instanceof MetricOverflowException) {
                    // The limit is read only to build the message, from a system property with
                    // 1450 as the default; nothing is enforced here.
                    int maxMetrics = SystemUtilsTranslateable.getIntProperty("appdynamics.agent.maxMetrics", 1450);
                    msg = "Exceeded the number of metrics the agent is allowed to send (" + maxMetrics + "). " +
                            "Could not report metric " + metricName + ".";
                } else {
                    msg = "Unexpected error reporting metric " + metricName;
                }
                // Every loader failure becomes a MetricRegistrationException that carries the
                // original exception, and reportMetric turns that into false.
                throw new MetricRegistrationException(msg, ex);
            }
        }
        return aggregator;
    }

    @VisibleForTesting
    static ExtensionMetricClusterRollupType clusterRollupTypeFromAggregatorType(ExtensionMetricAggregatorType aggregatorType) {
        // AVAILABILITY, AVERAGE, OBSERVATION and PERCENTILE map to INDIVIDUAL, only SUM maps to
        // COLLECTIVE, and any other constant throws IllegalArgumentException.
        switch(aggregatorType) {
            case AVAILABILITY:
            case AVERAGE:
            case OBSERVATION:
            case PERCENTILE:
                return ExtensionMetricClusterRollupType.INDIVIDUAL;
            case SUM:
                return ExtensionMetricClusterRollupType.COLLECTIVE;
            default:
                throw new IllegalArgumentException("Unsupported aggregator rollup type: " + aggregatorType);
        }
    }

    @VisibleForTesting
    static ExtensionMetricTimeRollupType timeRollupTypeFromAggregatorType(ExtensionMetricAggregatorType aggregatorType) {
        // Parallel to the cluster mapping: SUM maps to SUM over time, and the other four listed
        // types map to AVERAGE.
        switch(aggregatorType) {
            case AVAILABILITY:
            case AVERAGE:
            case OBSERVATION:
            case PERCENTILE:
                return ExtensionMetricTimeRollupType.AVERAGE;
            case SUM:
                return ExtensionMetricTimeRollupType.SUM;
            default:
                throw new IllegalArgumentException("Unsupported aggregator rollup type: " + aggregatorType);
        }
    }

    @VisibleForTesting
    static MetricTimeRollupType timeRollupTypeFromExtension (ExtensionMetricTimeRollupType type) {
        // Name-based mapping relies on both enums using the same constant names; a name with no
        // counterpart throws IllegalArgumentException.
        return MetricTimeRollupType.valueOf(type.name());
    }

    @VisibleForTesting
    static MetricClusterRollupType clusterRollupTypeFromExtension (ExtensionMetricClusterRollupType type) {
        return MetricClusterRollupType.valueOf(type.name());
    }

    @VisibleForTesting
    static MetricAggregatorType aggregatorTypeFromExtension (ExtensionMetricAggregatorType aggregatorType) {
        return MetricAggregatorType.valueOf(aggregatorType.name());
    }

    @VisibleForTesting
    static MetricHoleHandlingType holeHandlingTypeFromExtension (ExtensionMetricHoleHandlingType type) {
        return MetricHoleHandlingType.valueOf(type.name());
    }

    @VisibleForTesting
    void logError(String metricName, String errorMsg) {
        // Logged at debug level, so the message appears only when debug logging is enabled for
        // this class.
        log.debug("Error while reporting metric '{}'. Error: {}", metricName, errorMsg);
    }
}
