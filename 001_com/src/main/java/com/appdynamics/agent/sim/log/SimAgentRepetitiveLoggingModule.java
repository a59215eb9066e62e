/*
 * Binds the repetitive logger as a singleton and provides its message cache and two suppliers,
 * each read from system properties with built-in defaults. The cache provider reads the turnover
 * time and the cache size once, when it builds the cache. That build time sets both the expiry and
 * the maximum number of tracked messages. The suppliers stay bound for the logger, which reads the
 * message limit on every check. With the defaults, a message is logged once. Its counter is
 * replaced after five minutes, so the message may then be logged once again. At most 1000 messages
 * are tracked at a time.
 */
package com.appdynamics.agent.sim.log;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Supplier;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.fenvetra.ee.util.system.SystemUtilsTranslateable;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import lombok.extern.slf4j.Slf4j;

/**
 * Sets up bindings used by the SIM Agent's repetitive logger:
 *
 * the message limit, the turnover time, and
 * a cache whose entries expire after the turnover time provided by property or else by the default
 */
@Slf4j
public class SimAgentRepetitiveLoggingModule extends AbstractModule
{
    @VisibleForTesting
    static final long DEFAULT_MESSAGE_LIMIT = 1L;

    @VisibleForTesting
    static final long DEFAULT_CACHE_EXPIRY_TIME_MINS = 5L;

    @VisibleForTesting
    static final int DEFAULT_CACHE_SIZE = 1000;

    /**
     * Holds the cache built by provideCache so the module keeps a reference to the instance it
     * provided.
     */
    private LoadingCache<String, AtomicLong> messageCache;

    @Override
    protected void configure()
    {
        bind(SimAgentRepetitiveLogger.class).in(Singleton.class);
    }

    @Provides
    @Singleton
    @SimAgentRepLogger
    @VisibleForTesting
    LoadingCache<String, AtomicLong> provideCache(){
        // Reads the turnover time once here. A later change to the property does not alter the
        // cache's expiry, though the supplier may report the new value in the logger's notice.
        long turnoverTime = getTurnoverTimeMins().get();
        log.info("The turnover time for the SIM agent repetitive logger is {} minutes", turnoverTime);
        int maxCacheSize = getCacheSize();
        log.info("The cache size for the SIM agent repetitive logger is {}", maxCacheSize);

        // Expiry counts from when an entry is loaded, because incrementing the AtomicLong does not
        // write to the cache. Size-based eviction also drops a counter early, so a message may be
        // logged again before its turnover time.
        messageCache = CacheBuilder.newBuilder()
                .expireAfterWrite(turnoverTime, TimeUnit.MINUTES)
                .maximumSize(maxCacheSize)
                .build(new CacheLoader<String, AtomicLong>()
                {
                    @Override
                    public AtomicLong load(String key) throws Exception
                    {
                        // A new or expired message starts at zero, so its first call is allowed
                        // whenever the limit is above zero.
                        return new AtomicLong(0L);
                    }
                });

        return messageCache;
    }

    @Provides
    @Singleton
    @SimAgentRepLogger
    @VisibleForTesting
    Supplier<Long> getTurnoverTimeMins(){
        return new Supplier<Long>()
        {
            @Override
            public Long get()
            {
                return SystemUtilsTranslateable.getLongProperty("appdynamics.machine.agent.repetitiveLogging.turnoverTimeInMinutes",
                        DEFAULT_CACHE_EXPIRY_TIME_MINS);
            }
        };
    }

    @Provides
    @Singleton
    @SimAgentRepLoggerMessageLimit
    @VisibleForTesting
    Supplier<Long> getMessageLimit(){
        return new Supplier<Long>()
        {
            @Override
            public Long get()
            {
                return SystemUtilsTranslateable.getLongProperty("appdynamics.machine.agent.repetitiveLogging.messageLimit", DEFAULT_MESSAGE_LIMIT);
            }
        };
    }

    @VisibleForTesting
    int getCacheSize(){
        // Read only when the cache is built, so a change to this property takes effect only when a
        // new cache is built.
        return SystemUtilsTranslateable.getIntProperty("appdynamics.machine.agent.repetitiveLogging.maxCacheSize", DEFAULT_CACHE_SIZE);
    }
}
