package com.appdynamics.agent.sim.lightagent;

import com.appdynamics.sim.agent.extensions.api.metrics.MetricsService;

/**
 * This factory is used to create {@link MetricsService} for both DMM and Non-DMM modes.
 *
 *
 */
public interface LightAgentMetricServiceFactory {

    /**
     * @param simMachineId
     * @param defaultMetricsService
     * @return An instance of DMM specific metrics service instance.
     */
    MetricsService create(long simMachineId, MetricsService defaultMetricsService);

}
