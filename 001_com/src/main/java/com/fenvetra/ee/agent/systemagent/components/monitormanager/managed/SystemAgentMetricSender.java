/*
 * Builds metric registration and metric data requests aimed at the controller host and port,
 * tagged with the machine ID and, when set, a node ID. Requests are sent through the shared HTTP
 * client when one is given. After each metric data response, if a registration task manager can be
 * obtained and resilience is enabled, the sender checks that the registration task is still
 * scheduled. It also checks that registration has not stalled, and restarts the registration
 * lifecycle with exponential back-off. The timeout count, last restart time and next delay are
 * instance state carried from one response to the next.
 */
package com.fenvetra.ee.agent.systemagent.components.monitormanager.managed;

import com.appdynamics.agent.sim.registration.IRegistrationTaskManager;
import com.google.inject.Provider;
import com.fenvetra.ee.agent.appagent.kernel.AgentRestRequestFactory;
import com.fenvetra.ee.agent.commonservices.eventgeneration.IEventGenerationService;
import com.fenvetra.ee.agent.commonservices.metricgeneration.AMetricSubscriber;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.MetricRegistrationException;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.MetricsForTimeslice;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.AgentRawMetricData;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.RawMetricIdentifier;
import com.fenvetra.ee.rest.RESTRequest;
import com.fenvetra.ee.rest.ResponseReadException;
import com.fenvetra.ee.rest.controller.request.spi.IMetricDataRequest;
import com.fenvetra.ee.rest.controller.request.spi.IMetricRegistrationRequest;
import com.fenvetra.ee.util.httpclient.SimpleHttpClientWrapper;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IHttpExecutionResponse;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SystemAgentMetricSender extends AMetricSubscriber
{
    private String machineID;
    private String nodeId;

    private final AgentType agentType;
    private final SimpleHttpClientWrapper httpClientWrapper;

    /**
     * Stays null when the shorter constructor is used, and then every registration check is
     * skipped.
     */
    private Provider<IRegistrationTaskManager> registrationTaskManagerProvider;
    /**
     * Resolved lazily from the provider on the first metric response and kept afterwards.
     */
    private IRegistrationTaskManager registrationTaskManager;
    /**
     * Counts metric responses seen while registration looked stale. It is reset to zero on every
     * restart.
     */
    private long currentRegistrationTimeoutCount = 0;

    //Managing restarts gracefully
    private static final long INITIAL_RESTART_DELAY_MILLIS = TimeUnit.MINUTES.toMillis(1);// Initial 1-minute delay
    private static final long MAX_RESTART_DELAY_MILLIS = TimeUnit.HOURS.toMillis(1);// Maximum delay of 1 hour
    private static final double BACK_OFF_MULTIPLIER = 2.0;// Double the delay with each restart attempt
    /**
     * Starts at zero, so the first restart that the timeout count allows is not held back by the
     * back-off delay.
     */
    private long lastRestartAttemptTime = 0;// Records the last restart attempt time
    /**
     * Goes 1, 2, 4, 8, 16, 32 minutes and is then capped at 60. Nothing in this class ever lowers
     * it again.
     */
    private long nextRestartDelayMillis = INITIAL_RESTART_DELAY_MILLIS;

    public SystemAgentMetricSender(String nodeId, ILogger logger, int controllerPort, String controllerHost, String machineID, AgentType agentType, SimpleHttpClientWrapper httpClientWrapper, IEventGenerationService egs)
    {
        super(logger, controllerPort, controllerHost, egs);
        this.machineID = machineID;
        this.nodeId = nodeId;
        this.agentType = agentType;
        this.httpClientWrapper = httpClientWrapper;
    }

    public SystemAgentMetricSender(String nodeId, ILogger logger, int controllerPort, String controllerHost, String machineID,
                                   AgentType agentType, SimpleHttpClientWrapper httpClientWrapper, IEventGenerationService egs,
                                   Provider<IRegistrationTaskManager> registrationTaskManagerProvider)
    {
        // Delegates to the shorter constructor, then adds the provider that enables the
        // registration checks.
        this(nodeId, logger, controllerPort, controllerHost, machineID, agentType, httpClientWrapper, egs);
        this.registrationTaskManagerProvider = registrationTaskManagerProvider;
    }

    @Override
    protected IMetricRegistrationRequest getMetricRegistrationRequest()
    {
        IMetricRegistrationRequest metricRegistrationRequest = AgentRestRequestFactory
                .getAgentRESTRequestFactory()
                .getMetricRegistrationRequest(controllerHost, controllerPort, machineID, logger);
        // Only a RESTRequest can accept the injected client. Other request types keep whatever
        // client the factory gave them.
        if (metricRegistrationRequest instanceof RESTRequest && httpClientWrapper != null)
        {
            ((RESTRequest) metricRegistrationRequest).setHttpClient(httpClientWrapper);
        }
        // A null node ID leaves the request's component node ID unset.
        if (nodeId != null)
            metricRegistrationRequest.setComponentNodeId(nodeId);
        return metricRegistrationRequest;
    }

    @Override
    protected IMetricRegistrationRequest getMetricRegistrationResponse(IMetricRegistrationRequest metricRegistrationRequest, String responseBody)
            throws ResponseReadException
    {
        return AgentRestRequestFactory
                .getAgentRESTRequestFactory()
                .getMetricRegistrationResponse(responseBody, logger);
    }

    @Override
    protected IMetricDataRequest getMetricDataRequest()
    {
        IMetricDataRequest metricDataRequest = AgentRestRequestFactory
                .getAgentRESTRequestFactory()
                .getMetricDataRequest(controllerHost, controllerPort, machineID, logger);
        if (metricDataRequest instanceof RESTRequest && httpClientWrapper != null)
        {
            ((RESTRequest) metricDataRequest).setHttpClient(httpClientWrapper);
        }
        if (nodeId != null)
            metricDataRequest.setComponentNodeId(nodeId);
        return metricDataRequest;
    }

    @Override
    protected IMetricDataRequest getMetricDataResponse(IHttpExecutionResponse httpExecutionResponse)
            throws ResponseReadException
    {
        return null;
    }

    @Override
    protected boolean isShouldMergeDuplicateMetrics()
    {
        return false;
    }

    @Override
    protected AgentType getAgentType()
    {
        return agentType;
    }

    @Override
    protected int getMetricBlacklistLimit()
    {
        return 1450;
    }

    @Override
    protected void handleRegistrationRequestError(List<AgentRawMetricData> unregisteredMetrics, IHttpExecutionResponse httpExecutionResponse) throws MetricRegistrationException { }

    @Override
    protected void handleRegistrationFailed(List<AgentRawMetricData> unregisteredMetrics) { }

    @Override
    protected void onMetricRegistrationEndEvent(List<RawMetricIdentifier> metricIDList, Map<String, String> registeredMetrics, List<AgentRawMetricData> unregisteredMetrics, Set<String> invalidMetricNameSet) { }

    @Override
    protected void handleEmptyMetricDataRequest(IMetricDataRequest request)
    {
        request.sendRequest();
    }

    @Override
    protected void handleMetricSendFailureEvent(MetricsForTimeslice metricsToSend) { }

    @Override
    protected void handleMetricDataResponse(MetricsForTimeslice metricsToSend, IMetricDataRequest request, IMetricDataRequest response)
    {
        //On each metric response, check that the registration task is still running as it is supposed to
        if (registrationTaskManager == null && registrationTaskManagerProvider != null)
        {
            // If the provider returns null, the lookup is tried again on the next response.
            registrationTaskManager = registrationTaskManagerProvider.get();
        }

        if (registrationTaskManager == null)
            return;

        //Nothing to do unless registration resilience is enabled.
        if (!registrationTaskManager.isRegistrationResilienceEnabled())
            return;

        // Scheduling is checked first because a restart there resets the timeout count before the
        // staleness check uses it.
        ensureRegistrationTaskIsScheduled();

        handlePotentialBlockingIO();
    }

    private void ensureRegistrationTaskIsScheduled()
    {
        // When the task is not scheduled, the lifecycle is restarted at once, without the back-off
        // delay that the staleness path applies.
        if (registrationTaskManager.isScheduled())
        {
            log.trace("Both registration and metric calls are running as scheduled.");
        }
        else
        {
            //Registration task is no longer scheduled, restart it and reset the timeout count
            log.info("Registration Task was unexpectedly stopped or terminated due to unforeseen circumstances.");
            registrationTaskManager.restartRegistrationLifecycle();
            log.info("Registration task successfully restarted");
            currentRegistrationTimeoutCount = 0;
        }
    }

    private void handlePotentialBlockingIO()
    {
        //Time of the last registration call that succeeded.
        long lastRegistrationSuccessfulTimestamp = registrationTaskManager.getLastSuccessfulRegistrationTimestamp();
        long currentTimestamp = System.currentTimeMillis();

        //If more than the threshold has passed since the last successful registration, consider the registration call blocked
        if (currentTimestamp - lastRegistrationSuccessfulTimestamp > IRegistrationTaskManager.THRESHOLD_TIME_MILLIS)
        {
            log.info("Detected potential blocking I/O operation in the registration call. Last successful registration timestamp: {}, " +
                            "Current time: {}", lastRegistrationSuccessfulTimestamp, currentTimestamp);

            //Restart only after repeated timeouts, and back off between restart attempts.
            if (currentRegistrationTimeoutCount >= IRegistrationTaskManager.THRESHOLD_TIMEOUT_COUNT)
            {
                long timeSinceLastRestartAttempt = currentTimestamp - lastRestartAttemptTime;

                // For example, if the last restart was 90000 ms ago and the delay is 120000 ms,
                // the restart is skipped and 30000 ms remain to wait.
                if (timeSinceLastRestartAttempt >= nextRestartDelayMillis)
                {
                    log.info("Initiating shutdown of the Registration Task to release the system thread blocked by the registration call.");
                    registrationTaskManager.restartRegistrationLifecycle();

                    //Increase the delay before the next restart attempt
                    nextRestartDelayMillis = (long) Math.min(nextRestartDelayMillis * BACK_OFF_MULTIPLIER, MAX_RESTART_DELAY_MILLIS);
                    // Clearing the count means a fresh run of N stale responses is needed before
                    // the next restart, on top of the longer delay.
                    currentRegistrationTimeoutCount = 0;
                    // This restart time is what the next delay is measured from.
                    lastRestartAttemptTime = currentTimestamp;
                }
                else
                {
                    log.info("Waiting for " + (nextRestartDelayMillis - timeSinceLastRestartAttempt)
                            + "ms before attempting to restart the Registration Task again.");
                }
            }
            else
            {
                currentRegistrationTimeoutCount++;
                log.trace("Incremented Registration Task timeout count to " + currentRegistrationTimeoutCount);
            }
        }
    }

    @Override
    public boolean isInitialized()
    {
        // Always reports ready, since no setup step is tracked here.
        return true;
    }

    public void setLastRestartAttemptTime(long newTime)
    {
        // Moves the point the back-off window is measured from, which changes when the next
        // restart is allowed.
        this.lastRestartAttemptTime = newTime;
    }

    public long getNextRestartDelayMillis()
    {
        return nextRestartDelayMillis;
    }
}
