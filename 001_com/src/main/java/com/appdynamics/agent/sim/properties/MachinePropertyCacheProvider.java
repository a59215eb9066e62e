/*
 * Builds the Guava cache used for machine properties, with access-based expiry whose length comes
 * from a system property and whose clock is the injected ticker.
 */
package com.appdynamics.agent.sim.properties;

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
 * Provides an expiring cache for machine agent properties
 *
 * <p/> Entries expire after they have not been accessed for the configured interval.
 */
public class MachinePropertyCacheProvider implements Provider<Cache<String, String>> {
    /**
     * Three minutes, that is 180 seconds.
     */
    @VisibleForTesting
    static final long DEFAULT_EXPIRATION_TIME_SECONDS = TimeUnit.MINUTES.toSeconds(3);

    private final Ticker ticker;

    @Inject
    MachinePropertyCacheProvider(@DefaultTicker @NonNull Ticker ticker) {
        this.ticker = ticker;
    }

    /**
     * The ticker drives the expiry clock, so a test can pass a fake one to advance time without
     * waiting.
     */
    private static <K, V> Cache<K, V> expiringCache(Ticker ticker) {
        return CacheBuilder.newBuilder()
                .expireAfterAccess(expirationTimeSeconds(), TimeUnit.SECONDS)
                .ticker(ticker)
                .build();
    }

    private static long expirationTimeSeconds() {
        // Long.getLong returns the default when the property is absent or not a valid long.
        return Long.getLong("appdynamics.machine.agent.machinePropertyExpirationInterval", DEFAULT_EXPIRATION_TIME_SECONDS);
    }

    @Override
    public Cache<String, String> get() {
        return expiringCache(ticker);
    }
}
