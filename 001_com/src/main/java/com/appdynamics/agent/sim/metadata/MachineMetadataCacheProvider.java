package com.appdynamics.agent.sim.metadata;

import com.appdynamics.agent.sim.time.DefaultTicker;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Ticker;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.concurrent.TimeUnit;

import lombok.NonNull;

/**
 * Provider implementation to create a Guava Cache.
 * The cache is configured with a given ticker.
 * Entries inserted into this cache will expire after a configurable time without access.
 */
class MachineMetadataCacheProvider implements Provider<Cache<String, Object>> {
    /**
     * Three minutes in seconds (180). This is used only when the system property below is not set.
     */
    @VisibleForTesting static final long DEFAULT_EXPIRATION_TIME_SECONDS = TimeUnit.MINUTES.toSeconds(3);

    private final Ticker ticker;

    @Inject
    MachineMetadataCacheProvider(@DefaultTicker @NonNull Ticker ticker) {
        this.ticker = ticker;
    }

    /**
     * @return a new cache object that is created with {@link #expiringCache(Ticker)}
     */
    @Override
    public Cache<String, Object> get() {
        return expiringCache(ticker);
    }

    /**
     * @return a cache object with the expiration time from {@link #expirationTimeSeconds()}
     * @param <K> key object type for this map
     * @param <V> value object type for this map
     */
    private static <K, V>Cache<K, V> expiringCache(Ticker ticker) {
        // Expiry is measured with the injected ticker, so tests can advance time by hand. An entry
        // is evicted once it has gone this long without being read or written.
        return CacheBuilder
                .newBuilder()
                .expireAfterAccess(expirationTimeSeconds(), TimeUnit.SECONDS)
                .ticker(ticker)
                .build();
    }

    /**
     * @return if the system property is set, return the value of that; otherwise,
     * return the hard-coded value.
     */
    private static long expirationTimeSeconds() {
        // Long.getLong falls back to the default when the property is missing or not a valid long.
        // It is read on each get(), so every new cache uses the current value.
        return Long.getLong("appdynamics.machine.agent.machineMetadataExpirationInterval", DEFAULT_EXPIRATION_TIME_SECONDS);
    }
}
