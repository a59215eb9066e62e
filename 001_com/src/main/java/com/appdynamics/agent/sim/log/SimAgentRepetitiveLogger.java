/*
 * Gates SLF4J calls so that each distinct message string is logged at most a limited number of
 * times per cache lifetime. Each log method first calls shouldLog, which gets or creates the
 * message's counter in the injected cache and compares the count before incrementing with the
 * limit from the supplier. When a cache entry expires or is evicted, a new zero counter is loaded
 * for that message, so it may be logged again.
 */
package com.appdynamics.agent.sim.log;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Supplier;
import com.google.common.cache.LoadingCache;
import com.google.inject.Inject;

import java.util.concurrent.atomic.AtomicLong;

import lombok.extern.slf4j.Slf4j;

import org.slf4j.Logger;

/**
 * Used to limit repetitive logging in the SIM Agent. Allows a maximum
 * number of logs with the same message to be repeated every <code>turnoverTimeInMins</code> minutes
 * and can be configured through the defaults supplying Guice Module.
 */
@Slf4j
public class SimAgentRepetitiveLogger
{
    private static final String REP_LOGGER_USED_MESSAGE = "The next message will be logged with the SIM agent repetitive logger. " +
            "The maximum number of times it will be logged every {} minutes is {}.";

    /**
     * Keyed by the unformatted message template, so calls that differ only in their arguments
     * share one counter.
     */
    private final LoadingCache<String, AtomicLong> messageCache;
    private final Supplier<Long> turnoverTimeSupplier;
    private final Supplier<Long> messageLimitSupplier;

    @Inject
    public SimAgentRepetitiveLogger(@SimAgentRepLogger LoadingCache<String, AtomicLong> messageCache,
                                     @SimAgentRepLogger Supplier<Long> turnoverTimeSupplier,
                                     @SimAgentRepLoggerMessageLimit Supplier<Long> messageLimitSupplier)
    {
        this.messageCache = messageCache;
        this.turnoverTimeSupplier = turnoverTimeSupplier;
        this.messageLimitSupplier = messageLimitSupplier;
    }

    public void info(Logger logger, String message, Object ... args)
    {
        if (shouldLog(message))
        {
            logger.info(message, args);
        }
    }

    public void debug(Logger logger, String message, Object ... args)
    {
        if (shouldLog(message))
        {
            // Only the debug path logs a notice that the repetitive logger is in use, and it does
            // so before each message it lets through.
            logDebugRepLoggerIsUsed();
            logger.debug(message, args);
        }
    }

    public void warn(Logger logger, String message, Object ... args)
    {
        if (shouldLog(message))
        {
            logger.warn(message, args);
        }
    }

    public void error(Logger logger, String message, Object ... args)
    {
        if (shouldLog(message))
        {
            logger.error(message, args);
        }
    }

    @VisibleForTesting
    boolean shouldLog(String message)
    {
        AtomicLong messageCount = messageCache.getUnchecked(message);
        // The counter is incremented even when the message is suppressed. With a limit of 1, the
        // first call sees 0 and logs, and the second sees 1 and is suppressed. The limit is
        // fetched from the supplier on every call.
        return messageCount.getAndIncrement() < messageLimitSupplier.get();
    }

    @VisibleForTesting
    void logDebugRepLoggerIsUsed(){
        log.debug(REP_LOGGER_USED_MESSAGE, turnoverTimeSupplier.get(), messageLimitSupplier.get());
    }
}
