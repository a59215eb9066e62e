package com.appdynamics.agent.sim.lightagent;

import com.appdynamics.sim.agent.extensions.api.metrics.MetricsService;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.IMetricReporterFactory;

/**
 * Factory for a MetricsService from a reporter factory and the SIM machine id.
 */
interface MetricsServiceFactory
{
    MetricsService create(IMetricReporterFactory factory, long simMachineId);
}
