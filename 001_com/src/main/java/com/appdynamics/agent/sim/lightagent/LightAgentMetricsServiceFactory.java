/*
 * Picks the metrics service for each light agent. It always first builds a DefaultMetricsService
 * over the caller's reporter factory and a cache drawn from the LightAgent-qualified provider.
 * When dynamic monitoring mode is not allowed, that default service is returned as it is.
 * Otherwise it is passed to the injected LightAgentMetricServiceFactory, whose result is returned.
 * Which implementation of that factory is used depends on the Guice module installed, for example
 * LightAgentNonDmmModule.
 */
package com.appdynamics.agent.sim.lightagent;

import com.appdynamics.agent.sim.dmm.DynamicMonitoringFeatureResolver;
import com.appdynamics.agent.sim.metrics.DefaultMetricsService;
import com.appdynamics.sim.agent.extensions.api.metrics.MetricsService;
import com.google.common.cache.Cache;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.util.Providers;
import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.boot.IMetricAggregator;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.IMetricReporterFactory;

import lombok.extern.slf4j.Slf4j;

@Slf4j
class LightAgentMetricsServiceFactory implements MetricsServiceFactory {

    /**
     * This is held as a Provider rather than a Cache. LightSystemAgentModule binds it without a
     * scope, so Guice asks MetricAggregatorCacheProvider again on each create call.
     */
    private final Provider<Cache<String, IMetricAggregator>> cacheProvider;

    private final DynamicMonitoringFeatureResolver dynamicMonitoringFeatureResolver;

    private final LightAgentMetricServiceFactory lightAgentMetricServiceFactory;

    @Inject
    public LightAgentMetricsServiceFactory(@LightAgent Provider<Cache<String, IMetricAggregator>> cacheProvider,
                                           DynamicMonitoringFeatureResolver dynamicMonitoringFeatureResolver,
                                           LightAgentMetricServiceFactory lightAgentMetricServiceFactory) {
        this.cacheProvider = cacheProvider;
        this.dynamicMonitoringFeatureResolver = dynamicMonitoringFeatureResolver;
        this.lightAgentMetricServiceFactory = lightAgentMetricServiceFactory;
    }

    @Override
    public MetricsService create(IMetricReporterFactory metricReporterFactory, long simMachineId) {
        // Providers.of wraps the reporter factory that was already built, so DefaultMetricsService
        // always gets this exact instance.
        MetricsService defaultMetricService = new DefaultMetricsService(Providers.of(metricReporterFactory),
                                                                        cacheProvider.get());

        // The feature flag is checked on each create call rather than once at construction.
        if (!dynamicMonitoringFeatureResolver.isDmmAllowed()) {
            log.debug("Dynamic monitoring mode is disabled. Returning default metrics service for the light system agent with SIM machine ID {}",
                      simMachineId);
            return defaultMetricService;
        }

        // The default service is handed along so that the service returned is built from it rather
        // than from scratch.
        MetricsService categoryMetricService = lightAgentMetricServiceFactory.create(simMachineId,
                                                                                     defaultMetricService);
        log.debug("Dynamic monitoring mode is enabled. Returning dmm metrics service for the light system agent with SIM machine ID {}",
                  simMachineId);
        return categoryMetricService;
    }
}
