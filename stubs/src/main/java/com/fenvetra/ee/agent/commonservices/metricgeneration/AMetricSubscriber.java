// Stand-in for the maker's common agent services library, which cannot be had: sends each timeslice's metric values to the controller, registering new metrics first.
package com.fenvetra.ee.agent.commonservices.metricgeneration;

import com.fenvetra.ee.agent.commonservices.eventgeneration.IEventGenerationService;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.MetricRegistrationException;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.MetricsForTimeslice;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.AgentRawMetricData;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.AgentRawMetricIdentifier;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.RawMetricIdentifier;
import com.fenvetra.ee.controller.api.dto.RawMetricValue;
import com.fenvetra.ee.rest.ResponseReadException;
import com.fenvetra.ee.rest.controller.request.spi.IMetricDataRequest;
import com.fenvetra.ee.rest.controller.request.spi.IMetricRegistrationRequest;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IHttpExecutionResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The controller gives each metric name an id at registration; values are sent under those ids.
 * Names the controller refuses are not registered again (at most {@link #getMetricBlacklistLimit()}
 * of them are remembered). An id not used for more timeslices than the service's maximum inactive
 * interval is forgotten, and the metric is registered again when it comes back. All calls come
 * from the metric generation service's one thread.
 */
public abstract class AMetricSubscriber
{
    protected final ILogger logger;
    protected final int controllerPort;
    protected final String controllerHost;

    private final Map<AgentRawMetricIdentifier, Registration> registrations = new HashMap<AgentRawMetricIdentifier, Registration>();
    private final Set<String> blacklistedMetricNames = new HashSet<String>();
    private int maxInactiveInterval;

    protected AMetricSubscriber(ILogger logger, int controllerPort, String controllerHost, IEventGenerationService eventGenerationService)
    {
        this.logger = logger;
        this.controllerPort = controllerPort;
        this.controllerHost = controllerHost;
    }

    protected abstract IMetricRegistrationRequest getMetricRegistrationRequest();

    protected abstract IMetricRegistrationRequest getMetricRegistrationResponse(IMetricRegistrationRequest metricRegistrationRequest,
                                                                                String responseBody) throws ResponseReadException;

    protected abstract IMetricDataRequest getMetricDataRequest();

    protected abstract IMetricDataRequest getMetricDataResponse(IHttpExecutionResponse httpExecutionResponse) throws ResponseReadException;

    /**
     * When true, the values of metrics sharing an id within a timeslice are combined into one.
     */
    protected abstract boolean isShouldMergeDuplicateMetrics();

    protected abstract AgentType getAgentType();

    protected abstract int getMetricBlacklistLimit();

    /**
     * Called when the controller answered a registration with an error; the registration then
     * counts as failed.
     */
    protected abstract void handleRegistrationRequestError(List<AgentRawMetricData> unregisteredMetrics,
                                                           IHttpExecutionResponse httpExecutionResponse)
            throws MetricRegistrationException;

    /**
     * The values of these metrics are not sent for this timeslice.
     */
    protected abstract void handleRegistrationFailed(List<AgentRawMetricData> unregisteredMetrics);

    /**
     * @param metricIDList        the metrics sent for registration
     * @param registeredMetrics   metric name to the id the controller gave it
     * @param unregisteredMetrics the values whose metric got no id
     * @param invalidMetricNameSet the names the controller refused
     */
    protected abstract void onMetricRegistrationEndEvent(List<RawMetricIdentifier> metricIDList, Map<String, String> registeredMetrics,
                                                         List<AgentRawMetricData> unregisteredMetrics, Set<String> invalidMetricNameSet);

    /**
     * Called instead of sending when a timeslice has no value to send.
     */
    protected abstract void handleEmptyMetricDataRequest(IMetricDataRequest request);

    protected abstract void handleMetricSendFailureEvent(MetricsForTimeslice metricsToSend);

    protected abstract void handleMetricDataResponse(MetricsForTimeslice metricsToSend, IMetricDataRequest request,
                                                     IMetricDataRequest response);

    /**
     * Timeslices wait in the service's queue until this is true.
     */
    public abstract boolean isInitialized();

    void setMaxInactiveInterval(int maxInactiveInterval)
    {
        this.maxInactiveInterval = maxInactiveInterval;
    }

    /**
     * @return false when the values could not be sent and the timeslice should be tried again
     */
    boolean publish(MetricsForTimeslice metricsToSend)
    {
        List<AgentRawMetricData> registered = new ArrayList<AgentRawMetricData>();
        List<AgentRawMetricData> unregistered = new ArrayList<AgentRawMetricData>();
        Set<AgentRawMetricIdentifier> reported = new HashSet<AgentRawMetricIdentifier>();
        for (AgentRawMetricData data : metricsToSend.getMetrics())
        {
            if (blacklistedMetricNames.contains(data.getIdentifier().getName()))
            {
                continue;
            }
            reported.add(data.getIdentifier());
            if (registrations.containsKey(data.getIdentifier()))
            {
                registered.add(data);
            }
            else
            {
                unregistered.add(data);
            }
        }
        forgetInactiveMetrics(reported);
        if (!unregistered.isEmpty())
        {
            registered.addAll(register(unregistered));
        }
        return send(metricsToSend, registered);
    }

    private void forgetInactiveMetrics(Set<AgentRawMetricIdentifier> reported)
    {
        Iterator<Map.Entry<AgentRawMetricIdentifier, Registration>> it = registrations.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<AgentRawMetricIdentifier, Registration> entry = it.next();
            if (reported.contains(entry.getKey()))
            {
                entry.getValue().inactiveTimeslices = 0;
            }
            else if (++entry.getValue().inactiveTimeslices > maxInactiveInterval)
            {
                it.remove();
            }
        }
    }

    /**
     * @return the values whose metric is registered now
     */
    private List<AgentRawMetricData> register(List<AgentRawMetricData> unregisteredMetrics)
    {
        Set<AgentRawMetricIdentifier> identifiers = new LinkedHashSet<AgentRawMetricIdentifier>();
        for (AgentRawMetricData data : unregisteredMetrics)
        {
            identifiers.add(data.getIdentifier());
        }
        IMetricRegistrationRequest request = getMetricRegistrationRequest();
        List<RawMetricIdentifier> metricIDList = new ArrayList<RawMetricIdentifier>();
        for (AgentRawMetricIdentifier identifier : identifiers)
        {
            RawMetricIdentifier metricID = new RawMetricIdentifier();
            metricID.setName(identifier.getName());
            metricID.setTimeRollupType(identifier.getTimeRollupType());
            metricID.setClusterRollupType(identifier.getClusterRollupType());
            metricID.setHoleType(identifier.getHoleHandlingType());
            metricIDList.add(metricID);
            request.addMetric(metricID);
        }

        IHttpExecutionResponse response = request.sendRequest();
        if (response.isExceptionHappened() || response.isStatusNotOk())
        {
            logger.warn("Registration of " + identifiers.size() + " metrics failed"
                    + (response.isExceptionHappened() ? ": " + response.getExceptionMessage() : ""));
            try
            {
                handleRegistrationRequestError(unregisteredMetrics, response);
            }
            catch (MetricRegistrationException e)
            {
                logger.warn("Error handling the failed metric registration", e);
            }
            handleRegistrationFailed(unregisteredMetrics);
            return new ArrayList<AgentRawMetricData>();
        }

        Map<String, String> registeredMetrics;
        try
        {
            registeredMetrics = getMetricRegistrationResponse(request, response.getResponseBody()).getRegisteredMetrics();
        }
        catch (ResponseReadException e)
        {
            logger.warn("Error in metric registration response", e);
            handleRegistrationFailed(unregisteredMetrics);
            return new ArrayList<AgentRawMetricData>();
        }

        Set<String> invalidMetricNames = new LinkedHashSet<String>();
        for (AgentRawMetricIdentifier identifier : identifiers)
        {
            String metricId = registeredMetrics.get(identifier.getName());
            if (metricId != null)
            {
                registrations.put(identifier, new Registration(Long.parseLong(metricId)));
            }
            else
            {
                invalidMetricNames.add(identifier.getName());
                if (blacklistedMetricNames.size() < getMetricBlacklistLimit())
                {
                    blacklistedMetricNames.add(identifier.getName());
                }
            }
        }
        if (!invalidMetricNames.isEmpty())
        {
            logger.warn("The controller refused the metrics " + invalidMetricNames);
        }

        List<AgentRawMetricData> nowRegistered = new ArrayList<AgentRawMetricData>();
        List<AgentRawMetricData> stillUnregistered = new ArrayList<AgentRawMetricData>();
        for (AgentRawMetricData data : unregisteredMetrics)
        {
            (registrations.containsKey(data.getIdentifier()) ? nowRegistered : stillUnregistered).add(data);
        }
        onMetricRegistrationEndEvent(metricIDList, registeredMetrics, stillUnregistered, invalidMetricNames);
        return nowRegistered;
    }

    private boolean send(MetricsForTimeslice metricsToSend, List<AgentRawMetricData> registered)
    {
        IMetricDataRequest request = getMetricDataRequest();
        request.setTimestamp(metricsToSend.getTimesliceStartTimestamp());
        if (registered.isEmpty())
        {
            handleEmptyMetricDataRequest(request);
            return true;
        }

        Map<Long, RawMetricValue> values = new LinkedHashMap<Long, RawMetricValue>();
        for (AgentRawMetricData data : registered)
        {
            long metricId = registrations.get(data.getIdentifier()).metricId;
            RawMetricValue previous = values.get(metricId);
            if (previous == null)
            {
                values.put(metricId, data.getValue());
            }
            else if (isShouldMergeDuplicateMetrics())
            {
                values.put(metricId, merge(previous, data.getValue()));
            }
            else
            {
                request.addMetricValue(metricId, data.getValue());
            }
        }
        for (Map.Entry<Long, RawMetricValue> entry : values.entrySet())
        {
            request.addMetricValue(entry.getKey(), entry.getValue());
        }

        IHttpExecutionResponse response = request.sendRequest();
        if (response.isExceptionHappened() || response.isStatusNotOk())
        {
            logger.warn("Sending the metrics of the timeslice starting at [" + metricsToSend.getTimesliceStartTimestamp() + "] failed"
                    + (response.isExceptionHappened() ? ": " + response.getExceptionMessage() : ""));
            handleMetricSendFailureEvent(metricsToSend);
            return false;
        }
        IMetricDataRequest dataResponse = null;
        try
        {
            dataResponse = getMetricDataResponse(response);
        }
        catch (ResponseReadException e)
        {
            logger.warn("Error in metric data response", e);
        }
        handleMetricDataResponse(metricsToSend, request, dataResponse);
        return true;
    }

    private static RawMetricValue merge(RawMetricValue first, RawMetricValue second)
    {
        RawMetricValue merged = new RawMetricValue();
        merged.setSum(first.getSum() + second.getSum());
        merged.setCount(first.getCount() + second.getCount());
        merged.setMin(Math.min(first.getMin(), second.getMin()));
        merged.setMax(Math.max(first.getMax(), second.getMax()));
        merged.setCurrent(second.getCurrent());
        return merged;
    }

    private static class Registration
    {
        private final long metricId;
        private int inactiveTimeslices;

        Registration(long metricId)
        {
            this.metricId = metricId;
        }
    }
}
