/*
 * Runs periodic HTTP checks for one monitored target and turns them into health state, events and
 * metrics. startCheckService schedules this task at the target's ping interval. Each run gets a
 * result from the checker, adds it to a bounded history and re-evaluates the state from that
 * history. It then builds the latest event data, sends an event and pushes state only when the
 * state flipped, and reports metrics every time. The state, future and event data are volatile
 * because the scheduler's thread writes them while other callers read them.
 */
package com.appdynamics.agent.sim.sam.checker;

import com.appdynamics.agent.sim.sam.SamEventService;
import com.appdynamics.agent.sim.sam.StateService;
import com.appdynamics.sim.agent.extensions.api.metrics.ExtensionMetricAggregatorType;
import com.appdynamics.sim.agent.extensions.api.metrics.MetricsService;
import com.appdynamics.sim.agent.extensions.api.scheduling.Scheduler;
import com.appdynamics.sim.common.rest.constants.SimMetricsConstants;
import com.appdynamics.sim.common.rest.sam.SamTargetHttpFullDto;
import com.appdynamics.sim.common.rest.sam.SamTargetStateDto;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.EvictingQueue;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@ToString
public class HttpTargetCheckerTask implements Runnable {

    private static final int ONE_HUNDRED_PERCENT = 100;

    private static final int ZERO_PERCENT = 0;

    private final SamTargetHttpFullDto samTarget;

    private final Scheduler scheduler;

    private final EvictingQueueFactory evictingQueueFactory;

    private final HttpTargetChecker checker;

    private final MetricsService metricsService;

    private final SamEventService eventsService;

    private final StateService stateService;

    private final SamEventDataFactory eventDatafactory;

    @Getter
    private final String requestString;

    /**
     * Guava's EvictingQueue drops its oldest entry when full, so this is a sliding window over the
     * latest checks.
     */
    @Getter
    private final EvictingQueue<HttpTargetCheckerResult> history;

    /**
     * Starts as the target's stored state and changes only in evaluateServiceHealthState.
     */
    @Getter
    @Setter(AccessLevel.PACKAGE)
    private volatile SamTargetStateDto currentState;

    /**
     * Null while not scheduled, so repeated start or stop calls neither double-schedule nor cancel
     * twice.
     */
    private volatile ScheduledFuture<?> future;

    @Getter
    private volatile SamEventData latestEventData;

    @Inject
    HttpTargetCheckerTask(@Assisted SamTargetHttpFullDto samTarget,
                          Scheduler scheduler,
                          HttpTargetChecker.Factory checkerFactory,
                          MetricsService metricsService,
                          SamEventService eventsService,
                          EvictingQueueFactory evictingQueueFactory,
                          StateService stateService,
                          SamEventDataFactory eventDataFactory) {
        this.samTarget = samTarget;
        this.scheduler = scheduler;
        this.evictingQueueFactory = evictingQueueFactory;

        // The checker and history are fixed for this task's life, while the thresholds and ping
        // interval are read from the config each time they are used.
        this.checker = checkerFactory.create(samTarget.getConfig());
        this.metricsService = metricsService;
        this.eventsService = eventsService;
        this.history = evictingQueueFactory.make(samTarget.getConfig().getThresholdWindow());
        this.requestString = samTarget.getConfig().getRequestString();

        this.currentState = samTarget.getState();

        this.stateService = stateService;
        this.eventDatafactory = eventDataFactory;
    }

    public void startCheckService() {
        if (future == null) {
            long pingInterval = samTarget.getConfig().getPingIntervalSeconds();

            // The initial delay equals the interval, so the first check runs one interval after
            // start, not immediately.
            future = scheduler.scheduleAtFixedRate(this, pingInterval, pingInterval, TimeUnit.SECONDS);
        }
    }

    public void stopCheckService() {
        if (future != null) {
            // Passing false lets a check already in progress finish; clearing the field lets a
            // later startCheckService schedule again.
            future.cancel(false);

            future = null;
        }
    }

    @Override
    public void run() {
        try {
            log.debug("Starting check for service '{}' with id: {}", samTarget.getName(), samTarget.getId());

            HttpTargetCheckerResult result = checker.checkResource();

            log.debug("Got result for service '{}' with id: {}!", samTarget.getName(), samTarget.getId());

            // Added before evaluation so the new result counts toward this run's decision.
            history.add(result);

            boolean isStateChanged = evaluateServiceHealthState();

            // Built after evaluation so the snapshot carries any updated state; kept even without
            // a change so callers can read the latest result.
            latestEventData = eventDatafactory.create(result, samTarget, currentState, requestString);

            if (isStateChanged) {
                eventsService.sendEvent(latestEventData);

                stateService.sendNow();
            }

            sendMetrics(result);
        } catch (Exception e) {
            log.warn("Failed to run check for " + samTarget.getName(), e);
        }
    }

    /**
     * Returns true only when a full window produced a different state. Failures are checked first,
     * so CRITICAL wins when both thresholds are met. Example: window 5, failure threshold 2,
     * success threshold 4: 4 healthy and 1 unhealthy gives NORMAL, 3 and 2 gives CRITICAL; with
     * failure threshold 3, 3 and 2 leaves the state unchanged.
     */
    @VisibleForTesting
    boolean evaluateServiceHealthState() {
        /*
         * Only evaluate the target's state if we have a full set of results
         */
        if (history.size() == samTarget.getConfig().getThresholdWindow()) {
            SamTargetStateDto prevState = currentState;

            int numSuccesses = 0;
            int numFailures = 0;

            // A result is healthy only with a response and a successful validation, so a missing
            // response counts as a failure.
            for (HttpTargetCheckerResult result : history) {
                if (result.isServiceHealthy()) {
                    ++numSuccesses;
                } else {
                    ++numFailures;
                }
            }

            if (numFailures >= samTarget.getConfig().getFailureThreshold()) {
                currentState = SamTargetStateDto.CRITICAL;
            } else if (numSuccesses >= samTarget.getConfig().getSuccessThreshold()) {
                currentState = SamTargetStateDto.NORMAL;
            }

            boolean hasChanged = prevState != currentState;

            if (hasChanged) {
                log.debug("SAM state of service {} has changed from {} to {}", samTarget.getName(), prevState, currentState);
            }

            return hasChanged;
        }

        return false;
    }

    /**
     * Reports 100 or 0 per check with an AVERAGE aggregator, so 3 healthy checks out of 4 average
     * to 75.
     */
    @VisibleForTesting
    void sendMetrics(HttpTargetCheckerResult result) {
        long successValue;

        if (result.isServiceHealthy()) {
            successValue = ONE_HUNDRED_PERCENT;
        } else {
            successValue = ZERO_PERCENT;
        }

        // Each metric has its own try so one failed report does not stop the others.
        try {
            metricsService.reportMetric(
                SimMetricsConstants.format("Hardware Resources|Service Availability|{0}|Success Rate (%)", samTarget.getId()),
                ExtensionMetricAggregatorType.AVERAGE,
                successValue
            );
        } catch (Exception e) {
            log.warn("Failed to report success rate for target " + samTarget.getName(), e);
        }

        // Time and size exist only when a response came back, so failed requests report just the
        // success rate.
        if (result.getResponseResult().isPresent()) {
            HttpTargetCheckerResult.ResponseResult responseResult = result.getResponseResult().get();

            try {
                metricsService.reportMetric(
                    SimMetricsConstants.format("Hardware Resources|Service Availability|{0}|Response Time (ms)", samTarget.getId()),
                    ExtensionMetricAggregatorType.AVERAGE,
                    responseResult.getResponseTime()
                );
            } catch (Exception e) {
                log.warn("Failed to report response time for target " + samTarget.getName(), e);
            }

            try {
                metricsService.reportMetric(
                    SimMetricsConstants.format("Hardware Resources|Service Availability|{0}|Response Size (bytes)", samTarget.getId()),
                    ExtensionMetricAggregatorType.AVERAGE,
                    responseResult.getResponseSize()
                );
            } catch (Exception e) {
                log.warn("Failed to report response size for target " + samTarget.getName(), e);
            }
        }
    }

    public long getId() {
        return samTarget.getId();
    }

    /**
     * Guice assisted-inject factory: the caller supplies the target and Guice fills the other
     * constructor arguments.
     */
    public interface Factory {
        HttpTargetCheckerTask makeCheckerTask(final SamTargetHttpFullDto samTarget);
    }

}
