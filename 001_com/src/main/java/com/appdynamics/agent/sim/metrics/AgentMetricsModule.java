/*
 * Guice module that wires the metrics services. It binds MetricsService to DefaultMetricsService
 * and provides one shared cache of IMetricAggregator values keyed by string, whose entries expire
 * after a configured idle time measured by the injected ticker.
 */
package com.appdynamics.agent.sim.metrics;

import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.appdynamics.agent.sim.time.DefaultTicker;
import com.appdynamics.sim.agent.extensions.api.metrics.MetricsService;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Ticker;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.google.inject.Singleton;
import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.boot.IMetricAggregator;

import java.util.concurrent.TimeUnit;

public class AgentMetricsModule extends AbstractModule {
    @Override
    protected void configure() {
        // Singleton scope makes every injection of MetricsService share one DefaultMetricsService
        // instance.
        bind(MetricsService.class).to(DefaultMetricsService.class).in(Scopes.SINGLETON);
    }

    @Provides
    @Singleton
    @AggregatorCache
    @VisibleForTesting
    Cache<String, IMetricAggregator> provideAggregatorCache(BootstrapConfiguration config, @DefaultTicker Ticker ticker) {
        // Guava measures expiry with the given ticker rather than the system clock. A negative
        // configured duration makes building fail, and zero evicts entries immediately.
        return CacheBuilder
                .newBuilder()
                .expireAfterAccess(config.getMetricAggregatorCacheExpirationTimeSeconds(), TimeUnit.SECONDS)
                .ticker(ticker)
                .build();
    }
}
