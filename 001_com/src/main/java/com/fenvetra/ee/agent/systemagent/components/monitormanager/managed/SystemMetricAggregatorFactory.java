package com.fenvetra.ee.agent.systemagent.components.monitormanager.managed;

import com.appdynamics.agent.sim.metrics.SimplePercentileMetricAggregator;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Ticker;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.MapMaker;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.fenvetra.ee.agent.commonservices.eventgeneration.IEventGenerationService;
import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.AMetricAggregatorFactory;
import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.DummyAggregator;
import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.boot.IMetricAggregator;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.AgentRawMetricData;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.AgentRawMetricIdentifier;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricAggregatorType;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricOverflowException;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricReporterTypeMismatchException;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.system.SystemUtilsTranslateable;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.security.auth.RefreshFailedException;

import lombok.NonNull;

/**
 * Holds raw aggregators in an access-expiring cache keyed by metric id, and hands callers proxies
 * built from the id and this factory. Aggregators waiting for registration are tracked apart and
 * count toward the weight.
 */
@SuppressWarnings({"FieldAccessedSynchronizedAndUnsynchronized"})
public class SystemMetricAggregatorFactory extends AMetricAggregatorFactory {

	// Never holds proxies; the AssertionErrors below enforce this.
	private final Cache<AgentRawMetricIdentifier, IMetricAggregator> idToAggregatorCache;

	// Guava weak keys compare by identity and drop an entry once its aggregator is otherwise
	// unreachable, for example after it expires from the cache.
	private final ConcurrentMap<IMetricAggregator, AgentRawMetricIdentifier> aggregatorToIdMap;

	private final Set<IMetricAggregator> unregisteredAggregatorSet;

	// 2 minutes, i.e. 120 seconds.
	@VisibleForTesting
	static final long DEFAULT_EXPIRATION_TIME_SECONDS = TimeUnit.MINUTES.toSeconds(2);

	/**
	 * Get a cache that expires entries if they haven't been accessed in the system configured time.
	 */
	private static <K, V> Cache<K, V> expiringCache(Ticker ticker) {
		return CacheBuilder.newBuilder()
				.expireAfterAccess(expirationTimeSeconds(), TimeUnit.SECONDS)
				.ticker(ticker)
				.build();
	}


	/**
	 * Get the configured interval that determines how long an aggregator may be inactive for and still be linked to
	 * its metrics.  Defaults to {@link #DEFAULT_EXPIRATION_TIME_SECONDS}
	 * @return expiration time
	 */
	private static long expirationTimeSeconds() {
		// The system property overrides the default; it is read once per factory, when the cache
		// is built.
		return SystemUtilsTranslateable.getLongProperty(
				"appdynamics.machine.agent.aggregatorExpiration.interval",
				DEFAULT_EXPIRATION_TIME_SECONDS);
	}

	public SystemMetricAggregatorFactory(ILogger logger, IEventGenerationService eventGenerationService,
										 int metricBlacklistLimit) {
		// The package-private constructor takes a ticker so expiry can be driven by a controlled
		// clock.
		this(logger, eventGenerationService, metricBlacklistLimit, Ticker.systemTicker());
	}

	SystemMetricAggregatorFactory(ILogger logger, IEventGenerationService eventGenerationService,
								  int metricBlacklistLimit, @NonNull Ticker ticker) {
		super(logger, eventGenerationService, metricBlacklistLimit);
		this.idToAggregatorCache = expiringCache(ticker);
		this.aggregatorToIdMap = new MapMaker().weakKeys().makeMap();
		this.unregisteredAggregatorSet = Collections.newSetFromMap(new ConcurrentHashMap<IMetricAggregator, Boolean>());
	}

	/**
	 * Returns the identifiers of the aggregators currently held in the cache.
	 *
	 * @return An array of the registered metrics. Note that this should never be <code>null</code>
	 * @see #collateAllAggregators
	 */
	public AgentRawMetricIdentifier[] getRegisteredMetrics() {
		Set<AgentRawMetricIdentifier> ids = idToAggregatorCache.asMap().keySet();
		return ids.toArray(new AgentRawMetricIdentifier[ids.size()]);
	}

	public void unregisterAggregator(AgentRawMetricIdentifier metricIdentifier)
	{
		if (metricIdentifier != null) {idToAggregatorCache.invalidate(metricIdentifier);}
	}

	public void unregisterAggregator(IMetricAggregator aggregator)
	{
		if (aggregator != null)
		{
			// Unwraps the proxy because the reverse map is keyed by the raw instance. An unknown
			// aggregator yields a null id, and the call does nothing.
			aggregator = SystemMetricAggregatorProxy.getAggregatorFromProxy(aggregator);
			AgentRawMetricIdentifier metricIdentifier = aggregatorToIdMap.get(aggregator);
			unregisterAggregator(metricIdentifier);
		}
	}

	public void clearAllAggregators()
	{
		idToAggregatorCache.invalidateAll();
		// Reverse-map entries are left for weak-key collection.
		unregisteredAggregatorSet.clear();
	}

	/**
	 * Removes the aggregator cached for the given identifier.
	 *
	 * @param unregisteredMetricIdentifier The identifier that is no longer registered
	 */
	public void purge(AgentRawMetricIdentifier unregisteredMetricIdentifier) {
		// The identifier must be non-null; Guava caches reject null keys.
		idToAggregatorCache.invalidate(unregisteredMetricIdentifier);
	}

	public final IMetricAggregator safeGetAggregator(AgentRawMetricIdentifier metricIdentifier,
													 AgentRawMetricIdentifier[] otherNames)
			throws MetricReporterTypeMismatchException, MetricOverflowException {
		IMetricAggregator aggregator = safeGetAggregatorNoProxy(metricIdentifier, otherNames);
		// The empty aggregator returned on load failure stays unwrapped. Real aggregators are
		// always wrapped, so callers never hold the cached instance.
		if (!(aggregator instanceof DummyAggregator)) {
			aggregator = new SystemMetricAggregatorProxy(metricIdentifier, this);
		}
		return aggregator;
	}

	/**
	 * Test only version of {@link #safeGetAggregator(com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.AgentRawMetricIdentifier, com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.AgentRawMetricIdentifier[])}
	 */
	@VisibleForTesting
	IMetricAggregator safeGetAggregatorNoProxy(AgentRawMetricIdentifier metricIdentifier)
			throws MetricReporterTypeMismatchException, MetricOverflowException
	{
		return safeGetAggregatorNoProxy(metricIdentifier, NO_OTHER_NAMES);
	}

	/**
	 * Gets the aggregator without wrapping in a proxy.
	 *
	 * Only a single name is allowed for Machine Agent aggregators.
	 */
	private IMetricAggregator safeGetAggregatorNoProxy(final AgentRawMetricIdentifier metricIdentifier,
													   AgentRawMetricIdentifier[] otherNames)
			throws MetricReporterTypeMismatchException, MetricOverflowException
	{
		// Set when loading failed, so the empty aggregator skips the type check.
		boolean fail = false;
		IMetricAggregator aggregator;
		try
		{
			aggregator = idToAggregatorCache.get(metricIdentifier, new Callable<IMetricAggregator>() {
				@Override
				public IMetricAggregator call() throws RefreshFailedException {
					// Guava wraps this checked exception in ExecutionException, which is caught
					// below. Nothing is cached, so the next call for this id tries again.
					if (SystemMetricAggregatorFactory.this.isAtCapacity()) {
						throw new RefreshFailedException();
					}
					IMetricAggregator newAggregator = _createNewAggregator(metricIdentifier.getMetricAggregatorType());
					SystemMetricAggregatorFactory.this.registerNewAggregator(newAggregator,
							metricIdentifier, otherNames);
					return newAggregator;
				}
			});
		} catch (ExecutionException e) {
			// aggregator couldn't be loaded into cache
			aggregator = getEmptyAggregator();
			fail = true;
		}

		// An id already cached with another aggregator type is rejected rather than silently
		// reused.
		if (!fail && !aggregator.getType().equals(metricIdentifier.getMetricAggregatorType())) {
			throw new MetricReporterTypeMismatchException("Aggregator of "  + aggregator.getType() + " already exists for" +
					" metric " + metricIdentifier);
		}
		return aggregator;
	}

	/**
	 * Return a proxy for the aggregator associated with <code>metricId</code>, or <code>null</code> if no such aggregator exists.
	 */
    @Override
    protected IMetricAggregator getMetricAggregator(AgentRawMetricIdentifier metricId) {
        // getIfPresent counts as an access and extends expiry, but never creates an aggregator.
        IMetricAggregator aggregator = idToAggregatorCache.getIfPresent(metricId);
        if (aggregator != null) {
            if (aggregator instanceof SystemMetricAggregatorProxy) {
                throw new AssertionError("Cache should not contain proxy");
            } else {
                aggregator = new SystemMetricAggregatorProxy(metricId, this);
            }
        }
        return aggregator;
    }

	private IMetricAggregator _createNewAggregator(MetricAggregatorType type) {
		// PERCENTILE metrics always get a 95th-percentile aggregator; other types come from the
		// base factory.
		if (type == MetricAggregatorType.PERCENTILE) {
			return new SimplePercentileMetricAggregator(SimplePercentileMetricAggregator.PercentileType.PERCENTILE_95);
		} else {
			return createNewAggregator(type);
		}
	}

    /**
     * Registers an aggregator.
     * @param aggregator The aggregator to register
     * @param metricIdentifier The metric identifier associated with the aggregator
     * @param otherNames Additional identifiers; must be empty
     */
    @Override
    protected void registerNewAggregator(IMetricAggregator aggregator,
                                         AgentRawMetricIdentifier metricIdentifier,
										 @NonNull AgentRawMetricIdentifier[] otherNames) {
		// Each aggregator maps to exactly one id, which keeps the reverse map one-to-one.
		if (otherNames.length > 0) {
			throw new IllegalArgumentException("SystemMetricAggregatorFactory does not allow multiple IDs for one aggregator");
		}
        if (aggregator instanceof SystemMetricAggregatorProxy) {
            throw new AssertionError("Cache should not contain proxy");
        }
        idToAggregatorCache.put(metricIdentifier, aggregator);
        aggregatorToIdMap.put(aggregator, metricIdentifier);
    }

    @Override
    protected void addUnregisteredAggregator(IMetricAggregator unregAggregator) {
        // Stored unwrapped so the set holds the same raw instances that moveMetricToRegistered
        // compares by identity.
        unregAggregator = SystemMetricAggregatorProxy.getAggregatorFromProxy(unregAggregator);
        unregisteredAggregatorSet.add(unregAggregator);
    }

    /**
     * Associates the specified identifier with the given metric aggregator.  After this call has
     * completed, the metric aggregator will be moved from the unregistered to the registered
     * aggregator set.
     *
     * @param metricIdentifier the metric identifier
     * @param metricAggregator     the unregistered metric aggregator
     */
    @Override
    protected IMetricAggregator moveMetricToRegistered(AgentRawMetricIdentifier metricIdentifier,
                                                       IMetricAggregator metricAggregator) {
        if (metricAggregator instanceof SystemMetricAggregatorProxy) {
            throw new IllegalArgumentException("Unregistered aggregator should not be proxy");
        }
        try {
            // Load-if-absent: when another aggregator already holds this id, it is returned and
            // the passed one is not cached.
            IMetricAggregator currentAggregator = idToAggregatorCache.get(metricIdentifier,
                    new Callable<IMetricAggregator>() {
                        @Override
                        public IMetricAggregator call() {
                            return metricAggregator;
                        }
                    });
            // If another aggregator won, the passed one stays in the unregistered set and still
            // counts toward the weight.
            if (currentAggregator == metricAggregator) {
                aggregatorToIdMap.put(metricAggregator, metricIdentifier);
                // the current aggregator is the same one being passed in so it
                // was added to the cache.  Also need to add it to the reverse map and remove from the
                // "to be purged" set
                unregisteredAggregatorSet.remove(metricAggregator);
            }
            // The caller gets a proxy for the id whichever aggregator ended up cached.
            return new SystemMetricAggregatorProxy(metricIdentifier, this);
        } catch (ExecutionException e) {
            // rethrow unchecked since this method declares no checked exceptions
            throw new UncheckedExecutionException(e);
        }
    }

	@Override
    protected void collateAllAggregators(List<AgentRawMetricData> registeredMetricList,
                                           List<AgentRawMetricData> unregisteredMetricList,
                                           ILogger logger) {
		for (Map.Entry<AgentRawMetricIdentifier, IMetricAggregator> entry : idToAggregatorCache.asMap().entrySet()) {
			AgentRawMetricIdentifier metricId = entry.getKey();
			IMetricAggregator aggregator = entry.getValue();
			collateMetricWithIds(aggregator, Collections.singleton(metricId), registeredMetricList,
					unregisteredMetricList, logger);
		}
	}

    @Override
    protected Set<IMetricAggregator> getAllUnregisteredAggregators() {
        // Returns a copy, so callers can iterate while the live set changes.
        return new HashSet<IMetricAggregator>(unregisteredAggregatorSet);
    }

    @Override
    protected int currentWeight() {
        // run pending cache maintenance so expired entries are not counted
        idToAggregatorCache.cleanUp();

        // Cached plus unregistered, e.g. 10 cached and 3 unregistered give 13.
        return (int) (idToAggregatorCache.size() + unregisteredAggregatorSet.size());
    }
}
