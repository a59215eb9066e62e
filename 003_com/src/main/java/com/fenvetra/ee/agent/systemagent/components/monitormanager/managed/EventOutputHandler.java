package com.fenvetra.ee.agent.systemagent.components.monitormanager.managed;

import com.fenvetra.ee.agent.commonservices.eventgeneration.IEventGenerationService;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.events.MachineEventData;
import com.fenvetra.ee.util.string.StringOperations;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Handles events reported by managed monitors.
 */
class EventOutputHandler extends MonitorOutputHandler {

    private static Logger logger = Logger.getLogger(EventOutputHandler.class.getName());

    // event meta data found in the line, must be used to create the MachineEventData object
    private static final String EVENT_TYPE = "event-type";
    private static final String EVENT_SEVERITY = "severity";
    private static final String EVENT_SUBTYPE = "sub-type";
    private static final String EVENT_MESSAGE = "message";

    private static final String DEBUG_SEVERITY = "DEBUG";

    private final IEventGenerationService eventService;
    private final String machineID;

    public EventOutputHandler(IEventGenerationService eventService, String machineID) {
        this.eventService = eventService;
        this.machineID = machineID;
    }

    @Override
    public void parseAndReportLine(String monitorLine) {
        // Only lines starting with "event-type", in any case, are handled here; every other line
        // is left for the other output handlers.
        if (!monitorLine.toLowerCase().startsWith(EVENT_TYPE)) {
            return;
        }
        reportEventsForLine(monitorLine);
    }


    private void reportEventsForLine(String eventLine) {
        // The machine ID must be a decimal long, or parseLong throws NumberFormatException before
        // any event is built.
        final long machineIdLong = Long.parseLong(machineID);
        final MachineEventData eventData = createMachineEventData(eventLine, machineIdLong);
        // No event data means a debug level event, which is only logged locally.
        if (eventData != null) {
            eventService.addMachineEvent(eventData);
            logger.log(getLevelFromSeverity(eventData.getNotificationSeverity()), "Sending event to controller for: " + eventLine);

        } else {
            logger.log(Level.DEBUG, "Debug level event, it will not be sent to the controller. Data: " + eventLine);
        }
    }

    /**
     * Maps INFO, WARN and ERROR to the log4j level of the same name; any other severity, including
     * null, gives null.
     */
    public static Level getLevelFromSeverity(NotificationSeverity severity) {

        Level returnVal = null;

        if (severity == NotificationSeverity.INFO) {
            returnVal = Level.INFO;
        } else if (severity == NotificationSeverity.WARN) {
            returnVal = Level.WARN;
        } else if (severity == NotificationSeverity.ERROR) {
            returnVal = Level.ERROR;
        }

        return returnVal;
    }

    /**
     * @param eventLine string repr. of the line consumed by the output handler
     * @param machineId to be send with the request
     * @return Actual MachineEventData object to be sent by the EventGenerationService. If the
     * severity of the event is Debug, null is returned.
     */
    @SuppressWarnings("MagicNumber")
    static MachineEventData createMachineEventData(String eventLine, long machineId) {

        final Map<String, String> eventTokenMap = createTokenMap(eventLine);
        // Type and severity are removed so they are not copied into the event properties below.
        final String eventTypeString = eventTokenMap.remove(EVENT_TYPE);
        final String severityString = eventTokenMap.remove(EVENT_SEVERITY);

        // do we have a severity (warning, info and error) and event type?
        if (eventTypeString == null || eventTypeString.isEmpty() || severityString == null || severityString.isEmpty()) {
            // This check runs before the debug check, so even a debug line must carry both type
            // and severity.
            throw new IllegalArgumentException("Missing EventType and Severity from the events. Original: " + eventLine);
        }

        // Debug events are not sent to the controller.
        if (severityString.equalsIgnoreCase(DEBUG_SEVERITY)) {
            return null;
        }

        // Upper-casing makes the match case-insensitive, so "warn" gives WARN; a name that is not
        // a NotificationSeverity constant makes valueOf throw IllegalArgumentException.
        final NotificationSeverity severity = NotificationSeverity.valueOf(StringOperations.toUppercaseEnglishLocale(severityString));
        EventType eventType;
        // Agent only accepts Machine Agent Log and Custom log types
        if (eventTypeString.equalsIgnoreCase(EventType.MACHINE_AGENT_LOG.toString())) {
            eventType = EventType.MACHINE_AGENT_LOG;
        } else if (eventTypeString.equalsIgnoreCase(EventType.CUSTOM.toString())) {
            eventType = EventType.CUSTOM;
        } else {
            throw new IllegalArgumentException("Invalid event-type value. Event Line: " + eventLine);
        }

        // Sub-type is removed so it is set on the event, not repeated in the properties. The event
        // timestamp is the time this line is parsed.
        final String subType = eventTokenMap.remove(EVENT_SUBTYPE);
        // create the event
        final MachineEventData eventData = new MachineEventData(
                System.currentTimeMillis(),
                severity,
                eventType,
                null, // no app id for a machine agent event
                eventTokenMap.get(EVENT_MESSAGE),
                machineId
        );
        eventData.setSubType(subType);
        // finally setup the properties
        final Map<String, Object> properties = new HashMap<String, Object>();
        // The message is read with get, not removed, so it is also kept as a property, along with
        // every other leftover token.
        properties.putAll(eventTokenMap);
        eventData.setEventProperties(properties);
        return eventData;
    }
}
