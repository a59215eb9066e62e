/*
 * Turns event reports into MachineEventData records and hands them to the event generation
 * service, but only once a machine ID is known. reportCustomEvent serves the extensions API: it
 * maps the API severity by constant name and stamps the agent's current time. reportEvent takes a
 * ready timestamp and severity and may carry its own machine ID. Both read the machine ID and the
 * generation service through providers on every call, so a registration completed after
 * construction is picked up without rebuilding this object.
 */
package com.appdynamics.agent.sim.events;

import com.appdynamics.agent.sim.legacy.MachineId;
import com.appdynamics.agent.sim.time.AgentTimeSupplier;
import com.appdynamics.sim.agent.extensions.api.events.EventSeverity;
import com.appdynamics.sim.agent.extensions.api.events.EventsService;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.agent.commonservices.eventgeneration.IEventGenerationService;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.events.EventMessage;
import com.fenvetra.ee.events.MachineEventData;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DefaultEventsService implements EventsService {
    private final Provider<IEventGenerationService> eventGenerationService;
    private final Provider<Optional<Long>> machineId;
    private final AgentTimeSupplier timeSupplier;

    @Inject
    @VisibleForTesting
    DefaultEventsService(Provider<IEventGenerationService> eventGenerationService, @MachineId Provider<Optional<Long>> machineId, AgentTimeSupplier timeSupplier) {
        this.eventGenerationService = eventGenerationService;
        this.machineId = machineId;
        this.timeSupplier = timeSupplier;
    }

    @Override
    public void reportCustomEvent(EventSeverity severity, String type, String summaryMessage, Map<String, Object> properties, Map<String, String> details) {
        // An absent machine ID means the agent is not registered yet; the event is logged and
        // dropped, not queued for later.
        if (!machineId.get().isPresent()) {
            log.warn("Attempted to send an event of type '{}' with message '{}' before the agent was registered. Ignoring.", type, summaryMessage);
            return;
        }

        // ImmutableMap.copyOf snapshots details and properties, so later changes by the caller do
        // not reach the queued event; a null map, key or value makes it throw.
        MachineEventData eventData = new MachineEventData(timeSupplier.getAgentTime(), severityFromEventSeverity(severity), EventType.CUSTOM, ImmutableMap.copyOf(details), summaryMessage, machineId.get().get());
        eventData.setSubType(type);
        eventData.setEventProperties(ImmutableMap.copyOf(properties));

        eventGenerationService.get().addMachineEvent(eventData);
    }

    public void reportEvent(long timestamp, NotificationSeverity notificationSeverity, EventType type, Map<String, String> eventDetails, EventMessage message, Optional<Long> machineId, Optional<String> subtype, Optional<EntityDefinition> triggeredEntity) {
        // An explicit machineId argument wins; otherwise the injected one is used, and if both are
        // absent the event is dropped below.
        Optional<Long> machineIdToReport = getCurrentMachineId(machineId);
        if (!machineIdToReport.isPresent()) {
            log.warn("Attempted to send an event of type '{}' with message '{}' before the agent was registered. Ignoring.", type, message);
            return;
        }

        MachineEventData eventData = new MachineEventData(timestamp, notificationSeverity, type, eventDetails, message, machineIdToReport.get());
        if (subtype.isPresent()) {
            eventData.setSubType(subtype.get());
        }
        if (triggeredEntity.isPresent()) {
            eventData.setTriggeredEntity(triggeredEntity.get());
        }

        eventGenerationService.get().addMachineEvent(eventData);
    }

    @VisibleForTesting
    static NotificationSeverity severityFromEventSeverity(EventSeverity severity) {
        // Maps by constant name, so each EventSeverity constant needs a NotificationSeverity
        // constant spelled the same; a missing one makes valueOf throw IllegalArgumentException.
        return NotificationSeverity.valueOf(severity.name());
    }

    private Optional<Long> getCurrentMachineId(Optional<Long> machineId) {
        if (machineId.isPresent()) {
            return machineId;
        } else if (this.machineId.get().isPresent()) {
            return this.machineId.get();
        }
        return Optional.absent();
    }
}
