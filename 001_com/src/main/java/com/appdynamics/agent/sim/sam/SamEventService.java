/*
 * Turns checker results into custom events sent through EventsService. A scheduled task runs
 * sendPeriodicEvent at a fixed rate. It reads the latest event data per target from
 * SamTaskDataProvider and sends one event for each. sendEvent is public, so a caller can also send
 * a single result directly. The start and stop methods and both send methods hold the same $lock,
 * so stopping waits for a send that is under way.
 */
package com.appdynamics.agent.sim.sam;

import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.appdynamics.agent.sim.sam.checker.HttpTargetCheckerResult;
import com.appdynamics.agent.sim.sam.checker.SamEventData;
import com.appdynamics.sim.agent.extensions.api.events.EventSeverity;
import com.appdynamics.sim.agent.extensions.api.events.EventsService;
import com.appdynamics.sim.agent.extensions.api.scheduling.Scheduler;
import com.appdynamics.sim.common.rest.sam.SamTargetHttpFullDto;
import com.appdynamics.sim.common.rest.sam.SamTargetStateDto;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;

import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import lombok.NonNull;
import lombok.Synchronized;
import lombok.extern.slf4j.Slf4j;

/**
 * Sends periodic and state change driven events.
 *
 */
@Slf4j
public class SamEventService {


    @Inject SamEventService(
            BootstrapConfiguration bootstrapConfig,
            Scheduler scheduler,
            EventsService eventsService,
            SamTaskDataProvider samTaskDataProvider) {
        this.bootstrapConfig = bootstrapConfig;
        this.scheduler = scheduler;
        this.eventsService = eventsService;
        this.samTaskDataProvider = samTaskDataProvider;
    }

    private final Object $lock = new Object[0];
    private final BootstrapConfiguration bootstrapConfig;
    private final Scheduler scheduler;
    private final EventsService eventsService;
    private final SamTaskDataProvider samTaskDataProvider;
    private ScheduledFuture<?> future;


    // start the periodic event task
    @PostConstruct
    public void startPeriodicEventTask() {
        synchronized ($lock) {
            if(future == null) {
                // start a task that sends the latest event data at a fixed rate
                future = scheduler.scheduleAtFixedRate(new Runnable() {
                    @Override public void run() {
                        sendPeriodicEvent();
                    }
                }, bootstrapConfig.getSamEventUpdateIntervalMillis(), bootstrapConfig.getSamEventUpdateIntervalMillis(), TimeUnit.MILLISECONDS);
            }
        }
    }

    @PreDestroy
    public void stopPeriodicEventTask() {
        synchronized ($lock) {
            if (future != null) {
                // Clearing the field lets a later start schedule again, and a second stop does
                // nothing.
                future.cancel(true);
                future = null;
            }
        }
    }


    @Synchronized
    void sendPeriodicEvent() {
        Map<Long, SamEventData> latestEventDataMap = samTaskDataProvider.getLatestEventData();
        // iterate over the data for each target and send most recent from each
        for (SamEventData samEventData : latestEventDataMap.values()) {
            if(samEventData != null) {
                log.debug("Sending periodic event for Service Availability Monitoring target id: {}, name: {}", samEventData.getSamTarget().getId(), samEventData.getSamTarget().getName());
                sendEvent(samEventData);
            }
        }
    }

    @Synchronized
    public void sendEvent(SamEventData eventData) {
        if(eventData == null) {
            return;
        }

        SamTargetHttpFullDto samTarget = eventData.getSamTarget();

        try {
            HttpTargetCheckerResult result = eventData.getCheckerResult();
            log.debug("Sending state change event for Service Availability Monitoring target id: {}, name: {}", samTarget.getId(), samTarget.getName());

            // Severity comes from the state snapshot, not from the response, so it is known even
            // without a response. A null snapshot makes Lombok's @NonNull throw
            // NullPointerException, which the catch below logs.
            EventSeverity severity = getSeverityForCurrentStatus(eventData.getStateSnapshot());

            ImmutableMap.Builder<String, Object> properties =
                    ImmutableMap.<String, Object>builder()
                            .put("targetId", samTarget.getId());
            ImmutableMap.Builder<String, String> details =
                    ImmutableMap.<String, String>builder()
                            .put("request", eventData.getRequestString());

            if(result.getResponseResult().isPresent()) {
                HttpTargetCheckerResult.ResponseResult responseResult = result.getResponseResult().get();

                // Size and status code are cast so they are stored as Long values. The severity
                // property is added only when a response exists. ImmutableMap.Builder rejects
                // nulls, so a null full response or request string throws and no event is sent.
                properties
                        .put("responseSizeBytes", (long) responseResult.getResponseSize())
                        .put("responseTimeMillis", responseResult.getResponseTime())
                        .put("statusCode", (long) responseResult.getStatusCode())
                        .put("severity", severity.name());

                details.put("response", responseResult.getFullResponse());
            }

            eventsService.reportCustomEvent(severity,
                    "Service Availability",
                    eventData.getValidationMessage(),
                    properties.build(),
                    details.build()
            );
        } catch (RuntimeException e) {
            // Only RuntimeException is caught, so one bad result is logged and the periodic loop
            // goes on to the next target.
            log.error("Failed sending the event data for target id: {}, name: {}", samTarget.getId(), samTarget.getName());
        }

    }


    /**
     * CRITICAL and WARNING map to ERROR, and every other state maps to INFO.
     */
    @VisibleForTesting EventSeverity getSeverityForCurrentStatus(@NonNull SamTargetStateDto currentState) {
        switch (currentState) {
            case CRITICAL:
            case WARNING:
                return EventSeverity.ERROR;
            default:
                return EventSeverity.INFO;
        }
    }
}
