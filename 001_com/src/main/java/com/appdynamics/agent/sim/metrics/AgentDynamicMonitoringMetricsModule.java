/*
 * Binds two metrics services as singletons: plain MetricsService injections get
 * CategoryMetricsService, while @Raw ones get DefaultMetricsService. It also binds the aggregator
 * cache, which is built by its provider.
 */
package com.appdynamics.agent.sim.metrics;

import com.appdynamics.sim.agent.extensions.api.metrics.MetricsService;
import com.appdynamics.voltron.utils.annotations.Raw;
import com.google.common.cache.Cache;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.google.inject.TypeLiteral;
import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.boot.IMetricAggregator;

/**
 * Metrics for dynamic monitoring mode: reports go through the category filter before they reach
 * the aggregating service.
 */
public class AgentDynamicMonitoringMetricsModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(MetricsService.class).to(CategoryMetricsService.class).in(Scopes.SINGLETON);
        // The Raw qualifier reaches the service behind the category filter, so code injecting it
        // skips the filter.
        bind(MetricsService.class).annotatedWith(Raw.class).to(DefaultMetricsService.class).in(Scopes.SINGLETON);
        // A singleton, so all code using this qualifier shares one cache.
        bind(new TypeLiteral<Cache<String, IMetricAggregator>>() {
        }).annotatedWith(AggregatorCache.class).toProvider(MetricAggregatorCacheProvider.class).in(Scopes.SINGLETON);
    }
}
