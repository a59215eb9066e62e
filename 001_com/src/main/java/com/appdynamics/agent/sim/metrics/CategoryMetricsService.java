/*
 * Filters metric reports by the machine's dynamic monitoring mode before passing them to a
 * delegate MetricsService. Every reportMetric overload follows the same path: if the machine id
 * supplier holds no id, the call returns false; otherwise the mode for that id is fetched from
 * DynamicMonitoringModeManager and CategoryFilter decides whether the metric name belongs to it.
 * Metrics outside the category are dropped but reported as success with true, and accepted metrics
 * return whatever the delegate returns.
 */
package com.appdynamics.agent.sim.metrics;

import com.appdynamics.agent.sim.dmm.CategoryFilter;
import com.appdynamics.agent.sim.dmm.DynamicMonitoringModeManager;
import com.appdynamics.agent.sim.dmm.SimMachineIdSupplier;
import com.appdynamics.sim.agent.extensions.api.metrics.ExtensionMetricAggregatorType;
import com.appdynamics.sim.agent.extensions.api.metrics.ExtensionMetricClusterRollupType;
import com.appdynamics.sim.agent.extensions.api.metrics.ExtensionMetricHoleHandlingType;
import com.appdynamics.sim.agent.extensions.api.metrics.ExtensionMetricTimeRollupType;
import com.appdynamics.sim.agent.extensions.api.metrics.MetricsService;
import com.appdynamics.sim.agent.extensions.api.rawdata.RawDataLong;
import com.appdynamics.sim.common.rest.dmm.DynamicMonitoringModeAgent;
import com.appdynamics.voltron.utils.annotations.Raw;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;

/**
 * First we check if there is a SimMachine Id available.
 * 1) If it is, check whether the metric trying to be reported
 *    is valid for the machine's current DMM category.
 * 2) If it is not valid, the report operation is ignored and return true as best effort
 * 3) If there is no SimMachine Id available return false
 */
public class CategoryMetricsService implements MetricsService {
    private static final long UNKNOWN_VALUE = -1L;
    /**
     * Delegate that receives only metrics that pass the category check; its return value becomes
     * the result of each accepted report.
     */
    private final MetricsService metricsService;
    private final CategoryFilter categoryFilter;
    private final DynamicMonitoringModeManager dynamicMonitoringModeManager;
    /**
     * Holds the machine id, which may be absent; while it is absent every report returns false and
     * nothing reaches the delegate.
     */
    private final SimMachineIdSupplier simMachineIdSupplier;

    /**
     * Injected form: the id is read from the supplier on each report, not at construction, so an
     * id set on this supplier later is picked up by the next call.
     */
    @Inject
    CategoryMetricsService(SimMachineIdSupplier simMachineIdSupplier,
                            @Raw MetricsService metricsService,
                            CategoryFilter categoryFilterService,
                            DynamicMonitoringModeManager dynamicMonitoringModeManager) {

        this.metricsService = metricsService;
        this.categoryFilter = categoryFilterService;
        this.dynamicMonitoringModeManager = dynamicMonitoringModeManager;
        this.simMachineIdSupplier = simMachineIdSupplier;
    }

    /**
     * Fixed-id form: builds its own supplier and sets the id at once, so isSimMachineIdAvailable
     * holds from the start and no report is rejected for a missing id.
     */
    public CategoryMetricsService(long simMachineId,
                                  MetricsService metricsService,
                                  CategoryFilter categoryFilterService,
                                  DynamicMonitoringModeManager dynamicMonitoringModeManager) {
        this.metricsService = metricsService;
        this.categoryFilter = categoryFilterService;
        this.dynamicMonitoringModeManager = dynamicMonitoringModeManager;
        this.simMachineIdSupplier = new SimMachineIdSupplier();
        this.simMachineIdSupplier.set(simMachineId);
    }

    @Override
    public boolean reportMetric(String metricName,
                                ExtensionMetricAggregatorType aggregatorType,
                                ExtensionMetricTimeRollupType timeRollupType,
                                ExtensionMetricClusterRollupType clusterRollupType,
                                ExtensionMetricHoleHandlingType holeHandlingType,
                                long value) {
        if (isSimMachineIdAvailable()) {
            // Unwrapping cannot fail here because the presence check just above found a value; the
            // mode is looked up per call, so a mode change applies to the next report.
            long simMachineId = simMachineIdSupplier.get().get();
            boolean reportMetric = isMetricValidForCurrentCategory(simMachineId, metricName);

            // A metric outside the current category is skipped but counted as success: a name the
            // filter rejects returns true without the delegate ever seeing it.
            if(!reportMetric)
            	return true;
            
            return metricsService.reportMetric(metricName, aggregatorType, timeRollupType, clusterRollupType, holeHandlingType, value);
        }
        // No machine id yet: nothing is filtered or forwarded, and the caller sees false.
        return false;
    }
 
    @Override
    public boolean reportMetric(String metricName,
                                ExtensionMetricAggregatorType aggregatorType,
                                ExtensionMetricTimeRollupType timeRollupType,
                                ExtensionMetricClusterRollupType clusterRollupType,
                                ExtensionMetricHoleHandlingType holeHandlingType,
                                RawDataLong rawValue) {
        // Same gate as the long overload; the raw value is passed on unchanged, so an absent
        // RawDataLong is left for the delegate to handle.
        if (isSimMachineIdAvailable()) {
            long simMachineId = simMachineIdSupplier.get().get();
            boolean reportMetric = isMetricValidForCurrentCategory(simMachineId, metricName);
            
            if(!reportMetric)
            	return true;
            
            return metricsService.reportMetric(metricName, aggregatorType, timeRollupType, clusterRollupType, holeHandlingType, rawValue);
        }
        return false;
    }

    @Override
    public boolean reportMetric(String metricName,
                                ExtensionMetricAggregatorType aggregatorType,
                                ExtensionMetricHoleHandlingType holeHandlingType,
                                long value) {

        // Form without time and cluster rollup types; the filter looks only at the metric name and
        // mode, so the missing arguments don't affect whether it passes.
        if (isSimMachineIdAvailable()) {
            long simMachineId = simMachineIdSupplier.get().get();
            boolean reportMetric = isMetricValidForCurrentCategory(simMachineId, metricName);
            
            if(!reportMetric)
            	return true;
            
            return metricsService.reportMetric(metricName, aggregatorType, holeHandlingType, value);
        }
        return false;
    }

    @Override
    public boolean reportMetric(String metricName,
                                ExtensionMetricAggregatorType aggregatorType,
                                ExtensionMetricHoleHandlingType holeHandlingType,
                                RawDataLong rawValue) {

        if (isSimMachineIdAvailable()) {
            long simMachineId = simMachineIdSupplier.get().get();
            boolean reportMetric = isMetricValidForCurrentCategory(simMachineId, metricName);
            
            if(!reportMetric)
            	return true;
            
            return metricsService.reportMetric(metricName, aggregatorType, holeHandlingType, rawValue);
        }
        return false;
    }

    @Override
    public boolean reportMetric(String metricName,
                                ExtensionMetricAggregatorType aggregatorType,
                                long value) {

        // Aggregator-only form; its filtering and return rules match the other overloads.
        if (isSimMachineIdAvailable()) {
            long simMachineId = simMachineIdSupplier.get().get();
            boolean reportMetric = isMetricValidForCurrentCategory(simMachineId, metricName);
            
            if(!reportMetric)
            	return true;
            
            return metricsService.reportMetric(metricName, aggregatorType, value);
        }
        return false;
    }

    @Override
    public boolean reportMetric(String metricName,
                                ExtensionMetricAggregatorType aggregatorType,
                                RawDataLong value) {

        // Raw-value form of the aggregator-only overload, gated the same way.
        if (isSimMachineIdAvailable()) {
            long simMachineId = simMachineIdSupplier.get().get();
            boolean reportMetric = isMetricValidForCurrentCategory(simMachineId, metricName);
            
            if(!reportMetric)
            	return true;
            
            return metricsService.reportMetric(metricName, aggregatorType, value);
        }
        return false;
    }

    @VisibleForTesting
    boolean isMetricValidForCurrentCategory(long simMachineId, String metricName) {
        // The mode is fetched for the given id on each call, and the filter then decides from the
        // metric name and that mode alone.
        DynamicMonitoringModeAgent dmmMode = dynamicMonitoringModeManager.get(simMachineId);
        // The if/return-true pattern just returns the filter's answer unchanged.
        if (categoryFilter.isMetricValidForCurrentCategory(metricName, dmmMode)) {
            return true;
        }
        return false;
    }

    @VisibleForTesting
    protected boolean isSimMachineIdAvailable() {
        // Presence is read from the supplier every time, so this turns from false to true once an
        // id is set.
        return simMachineIdSupplier.get().isPresent();
    }
}
