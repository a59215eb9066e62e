package com.appdynamics.agent.sim.metrics;

import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.appdynamics.agent.sim.time.DefaultTicker;
import com.google.common.base.Ticker;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.boot.IMetricAggregator;

import java.util.concurrent.TimeUnit;

import lombok.NonNull;

/**
 * Supplies the per-name aggregator cache used by DefaultMetricsService.
 */
public class MetricAggregatorCacheProvider implements Provider<Cache<String, IMetricAggregator>> {

    private final BootstrapConfiguration config;
    private final Ticker ticker;

    @Inject
    MetricAggregatorCacheProvider(BootstrapConfiguration config, @DefaultTicker @NonNull Ticker ticker) {
        this.config = config;
        this.ticker = ticker;
    }

    /**
     * @return a new cache object that is created with {@link #expiringCache(Ticker, long)}
     */
    @Override
    public Cache<String, IMetricAggregator> get() {
        // The expiry is read from config on each get(), so every cache built uses the value
        // configured at that moment.
        return expiringCache(ticker, config.getMetricAggregatorCacheExpirationTimeSeconds());
    }

    /**
     * @param expiryTime Expiration time for cache entries.
     * @return a cache object with the given expiration time
     * @param <K> key object type for this map
     * @param <V> value object type for this map
     */
    private<K, V>Cache<K, V> expiringCache(Ticker ticker, long expiryTime) {
        // An idle aggregator is evicted after expiryTime seconds. The next report for that name
        // creates a fresh one through the factory.
        return CacheBuilder
                .newBuilder()
                .expireAfterAccess(expiryTime, TimeUnit.SECONDS)
                .ticker(ticker)
                .build();
    }
}
