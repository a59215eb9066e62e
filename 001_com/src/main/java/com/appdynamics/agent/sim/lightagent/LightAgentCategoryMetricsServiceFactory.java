/*
 * Creates a CategoryMetricsService for each sim machine by wrapping the given default
 * MetricsService with the injected @LightAgent CategoryFilter and the
 * DynamicMonitoringModeManager. The filter and manager are injected once and reused for every
 * service created, so only the machine ID and the default service vary per call.
 */
package com.appdynamics.agent.sim.lightagent;

import com.appdynamics.agent.sim.dmm.CategoryFilter;
import com.appdynamics.agent.sim.dmm.DynamicMonitoringModeManager;
import com.appdynamics.agent.sim.metrics.CategoryMetricsService;
import com.appdynamics.sim.agent.extensions.api.metrics.MetricsService;
import com.google.inject.Inject;

class LightAgentCategoryMetricsServiceFactory implements LightAgentMetricServiceFactory {
    private final CategoryFilter categoryFilter;
    private final DynamicMonitoringModeManager dynamicMonitoringModeManager;

    @Inject
    LightAgentCategoryMetricsServiceFactory(
            @LightAgent
            CategoryFilter categoryFilter,
            DynamicMonitoringModeManager dynamicMonitoringModeManager) {
        this.categoryFilter = categoryFilter;
        this.dynamicMonitoringModeManager = dynamicMonitoringModeManager;
    }

    @Override
    public CategoryMetricsService create(long simMachineId, MetricsService defaultMetricsService) {
        return new CategoryMetricsService(simMachineId, defaultMetricsService, categoryFilter, dynamicMonitoringModeManager);
    }

}
