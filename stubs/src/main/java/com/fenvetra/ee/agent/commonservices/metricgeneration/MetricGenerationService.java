// Stand-in for the maker's common agent services library, which cannot be had: collects the metric values at the end of each timeslice and hands them to the subscriber.
package com.fenvetra.ee.agent.commonservices.metricgeneration;

import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.AMetricAggregatorFactory;
import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.IMetricAggregatorFactory;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.MetricsForTimeslice;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.AgentRawMetricData;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.IMetricReporterFactory;
import com.fenvetra.ee.agent.commonservices.timeskewhandling.spi.IControllerTimeSkewHandler;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.util.logging.ILogger;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Timeslices are aggregationFrequencyMillis long and aligned to the controller's clock. At the end
 * of each one the values of all aggregators are collected and queued; queued timeslices are then
 * handed to the subscriber, oldest first, until one fails. Failed timeslices are tried again at
 * the end of the next timeslice; beyond publishQueueLength the oldest waiting ones are dropped.
 * While the service is disabled, values are collected and dropped.
 */
public class MetricGenerationService
{
    private final int maxInactiveInterval;
    private final int publishQueueLength;
    private final int aggregationFrequencyMillis;
    private final ILogger logger;
    private final IControllerTimeSkewHandler skewHandler;
    private final AgentType agentType;
    private final AMetricAggregatorFactory aggregatorFactory;
    private final Deque<MetricsForTimeslice> publishQueue = new ArrayDeque<MetricsForTimeslice>();
    private final ScheduledExecutorService executor;

    private volatile boolean disabled;
    private volatile AMetricSubscriber subscriber;

    public MetricGenerationService(int maxInactiveInterval, int publishQueueLength, int aggregationFrequencyMillis, ILogger logger,
                                   IControllerTimeSkewHandler skewHandler, AgentType agentType,
                                   AMetricAggregatorFactory aggregatorFactory, boolean disabled)
    {
        this.maxInactiveInterval = maxInactiveInterval;
        this.publishQueueLength = publishQueueLength;
        this.aggregationFrequencyMillis = aggregationFrequencyMillis;
        this.logger = logger;
        this.skewHandler = skewHandler;
        this.agentType = agentType;
        this.aggregatorFactory = aggregatorFactory;
        this.disabled = disabled;
        this.executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "Metric-Generation-" + agentType);
            thread.setDaemon(true);
            return thread;
        });
        scheduleNextTimeslice();
    }

    public void setMetricSubscriber(AMetricSubscriber subscriber)
    {
        subscriber.setMaxInactiveInterval(maxInactiveInterval);
        this.subscriber = subscriber;
    }

    public IMetricReporterFactory getMetricReporterFactory()
    {
        return aggregatorFactory;
    }

    public IMetricAggregatorFactory getMetricAggregatorFactory()
    {
        return aggregatorFactory;
    }

    public void switchMetricServiceDisabled(boolean disabled)
    {
        logger.info("Metric Service is : [" + (disabled ? "disabled" : "enabled") + "].");
        this.disabled = disabled;
    }

    public void shutdown()
    {
        executor.shutdownNow();
    }

    private void scheduleNextTimeslice()
    {
        long controllerTime = skewHandler.getControllerTime();
        long delay = aggregationFrequencyMillis - controllerTime % aggregationFrequencyMillis;
        executor.schedule(this::endTimeslice, delay, TimeUnit.MILLISECONDS);
    }

    private void endTimeslice()
    {
        try
        {
            long end = skewHandler.getControllerTime() / aggregationFrequencyMillis * aggregationFrequencyMillis;
            List<AgentRawMetricData> registered = new ArrayList<AgentRawMetricData>();
            List<AgentRawMetricData> unregistered = new ArrayList<AgentRawMetricData>();
            aggregatorFactory.collateTimeslice(registered, unregistered);
            if (!unregistered.isEmpty() && logger.isDebugEnabled())
            {
                logger.debug("Dropped " + unregistered.size() + " values of aggregators without a metric name");
            }
            if (disabled)
            {
                publishQueue.clear();
            }
            else
            {
                publishQueue.addLast(new MetricsForTimeslice(end - aggregationFrequencyMillis, end, registered));
                publishQueued();
            }
        }
        catch (RuntimeException e)
        {
            logger.error("Error collecting or sending metrics", e);
        }
        finally
        {
            if (!executor.isShutdown())
            {
                scheduleNextTimeslice();
            }
        }
    }

    private void publishQueued()
    {
        AMetricSubscriber currentSubscriber = subscriber;
        while (currentSubscriber != null && currentSubscriber.isInitialized() && !publishQueue.isEmpty())
        {
            if (!currentSubscriber.publish(publishQueue.peekFirst()))
            {
                break;
            }
            publishQueue.pollFirst();
        }
        while (publishQueue.size() > publishQueueLength)
        {
            MetricsForTimeslice dropped = publishQueue.pollFirst();
            logger.warn("Publish queue is full, dropping the metrics of the timeslice starting at ["
                    + dropped.getTimesliceStartTimestamp() + "]");
        }
    }
}
