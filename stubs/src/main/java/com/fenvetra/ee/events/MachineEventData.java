// Stand-in for the maker's events library, which cannot be had: one machine event to send to the controller.
package com.fenvetra.ee.events;

import com.fenvetra.ee.controller.api.constants.EventCorrelationType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
public class MachineEventData {
    private long timestamp;
    private NotificationSeverity notificationSeverity = NotificationSeverity.INFO;
    private EventType type;
    private Map<String, String> eventDetails;
    private String summary;
    private long machineID;
    private String guid;
    private String subType;
    private Map<String, Object> eventProperties;
    private EntityDefinition triggeredEntity;
    private final Map<EventCorrelationType, String> correlationIDs = new LinkedHashMap<EventCorrelationType, String>();

    public MachineEventData(long timestamp, NotificationSeverity notificationSeverity, EventType type,
                            Map<String, String> eventDetails, String summary, long machineID) {
        this.timestamp = timestamp;
        this.notificationSeverity = notificationSeverity;
        this.type = type;
        this.eventDetails = eventDetails;
        this.summary = summary;
        this.machineID = machineID;
    }

    public MachineEventData(long timestamp, NotificationSeverity notificationSeverity, EventType type,
                            Map<String, String> eventDetails, EventMessage message, long machineID) {
        this(timestamp, notificationSeverity, type, eventDetails, message.getMessage(), machineID);
    }

    /**
     * One id per correlation type; a second id of the same type replaces the first.
     */
    public void addCorrelationID(String id, EventCorrelationType correlationType) {
        correlationIDs.put(correlationType, id);
    }
}
