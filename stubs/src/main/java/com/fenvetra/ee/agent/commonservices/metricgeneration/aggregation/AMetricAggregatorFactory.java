// Stand-in for the maker's common agent services library, which cannot be had: keeps the aggregators of the metrics and collects their values per timeslice.
package com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation;

import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.boot.IMetricAggregator;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.AgentRawMetricData;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.AgentRawMetricIdentifier;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricAggregatorType;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricOverflowException;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricReporterTypeMismatchException;
import com.fenvetra.ee.agent.commonservices.eventgeneration.IEventGenerationService;
import com.fenvetra.ee.controller.api.dto.RawMetricValue;
import com.fenvetra.ee.util.logging.ILogger;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Subclasses keep the aggregators: the registered ones under their metric identifiers, and the
 * unregistered ones that have no identifier yet. Their weight (the number of aggregators kept) may
 * not reach the limit given at construction.
 */
public abstract class AMetricAggregatorFactory implements IMetricAggregatorFactory
{
    protected static final AgentRawMetricIdentifier[] NO_OTHER_NAMES = new AgentRawMetricIdentifier[0];

    private final ILogger logger;
    private final IEventGenerationService eventGenerationService;
    private final int blacklistLimit;
    private volatile boolean capacityReported;

    protected AMetricAggregatorFactory(ILogger logger, IEventGenerationService eventGenerationService, int blacklistLimit)
    {
        this.logger = logger;
        this.eventGenerationService = eventGenerationService;
        this.blacklistLimit = blacklistLimit;
    }

    @Override
    public IMetricAggregator safeGetAggregator(AgentRawMetricIdentifier metricIdentifier)
            throws MetricReporterTypeMismatchException, MetricOverflowException
    {
        return safeGetAggregator(metricIdentifier, NO_OTHER_NAMES);
    }

    /**
     * @param otherNames further identifiers the same aggregator reports under
     */
    public abstract IMetricAggregator safeGetAggregator(AgentRawMetricIdentifier metricIdentifier,
                                                        AgentRawMetricIdentifier[] otherNames)
            throws MetricReporterTypeMismatchException, MetricOverflowException;

    /**
     * @return the aggregator registered for the identifier, or null
     */
    protected abstract IMetricAggregator getMetricAggregator(AgentRawMetricIdentifier metricIdentifier);

    protected abstract void registerNewAggregator(IMetricAggregator aggregator, AgentRawMetricIdentifier metricIdentifier,
                                                  AgentRawMetricIdentifier[] otherNames);

    protected abstract void addUnregisteredAggregator(IMetricAggregator aggregator);

    protected abstract IMetricAggregator moveMetricToRegistered(AgentRawMetricIdentifier metricIdentifier,
                                                                IMetricAggregator aggregator);

    /**
     * Adds the values of every registered aggregator, see
     * {@link #collateMetricWithIds(IMetricAggregator, Set, List, List, ILogger)}.
     */
    protected abstract void collateAllAggregators(List<AgentRawMetricData> registeredMetricList,
                                                  List<AgentRawMetricData> unregisteredMetricList,
                                                  ILogger logger);

    protected abstract Set<IMetricAggregator> getAllUnregisteredAggregators();

    protected abstract int currentWeight();

    /**
     * True once the number of aggregators kept has reached the limit; the first time, a warning is
     * logged.
     */
    protected boolean isAtCapacity()
    {
        boolean atCapacity = currentWeight() >= blacklistLimit;
        if (atCapacity && !capacityReported)
        {
            capacityReported = true;
            logger.warn("Reached the limit of " + blacklistLimit + " metrics, new metrics are dropped");
        }
        return atCapacity;
    }

    protected IMetricAggregator createNewAggregator(MetricAggregatorType type)
    {
        switch (type)
        {
            case SUM:
            case AVERAGE:
            case OBSERVATION:
            case AVAILABILITY:
                return new StandardMetricAggregator(type);
            default:
                throw new IllegalArgumentException("No aggregator for type " + type);
        }
    }

    protected IMetricAggregator getEmptyAggregator()
    {
        return new DummyAggregator();
    }

    /**
     * When values were reported to the aggregator since the last timeslice, takes its value and
     * adds it once for each identifier to the registered list; an aggregator without identifiers
     * adds its value, with no identifier, to the unregistered list.
     */
    protected void collateMetricWithIds(IMetricAggregator aggregator, Set<AgentRawMetricIdentifier> metricIdentifiers,
                                        List<AgentRawMetricData> registeredMetricList,
                                        List<AgentRawMetricData> unregisteredMetricList, ILogger logger)
    {
        if (!aggregator.isChanged())
        {
            return;
        }
        RawMetricValue value = aggregator.aggregate();
        if (metricIdentifiers.isEmpty())
        {
            unregisteredMetricList.add(new AgentRawMetricData(null, value));
            return;
        }
        for (AgentRawMetricIdentifier metricIdentifier : metricIdentifiers)
        {
            registeredMetricList.add(new AgentRawMetricData(metricIdentifier, value));
        }
    }

    /**
     * Collects the values of all aggregators for the timeslice that just ended.
     */
    public void collateTimeslice(List<AgentRawMetricData> registeredMetricList,
                                 List<AgentRawMetricData> unregisteredMetricList)
    {
        collateAllAggregators(registeredMetricList, unregisteredMetricList, logger);
        Set<AgentRawMetricIdentifier> noIdentifiers = Collections.emptySet();
        for (IMetricAggregator aggregator : getAllUnregisteredAggregators())
        {
            collateMetricWithIds(aggregator, noIdentifiers, registeredMetricList, unregisteredMetricList, logger);
        }
    }
}
