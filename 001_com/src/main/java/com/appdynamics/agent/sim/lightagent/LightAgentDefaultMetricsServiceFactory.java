/*
 * Pass-through factory that returns the given default MetricsService unchanged and ignores
 * simMachineId, so it adds no category filtering.
 */
package com.appdynamics.agent.sim.lightagent;

import com.appdynamics.sim.agent.extensions.api.metrics.MetricsService;

public class LightAgentDefaultMetricsServiceFactory implements LightAgentMetricServiceFactory {
    @Override
    public MetricsService create(long simMachineId, MetricsService defaultMetricsService) {
        return defaultMetricsService;
    }
}
