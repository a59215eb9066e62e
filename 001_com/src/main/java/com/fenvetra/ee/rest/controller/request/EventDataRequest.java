/*
 * Builds the request that carries a batch of machine events, or reads a controller response
 * through the base class. A caller sets the timestamp and adds the events on the same instance
 * before it is sent. The class keeps no state beyond the arguments held by the base class.
 */
package com.fenvetra.ee.rest.controller.request;

import com.fenvetra.ee.events.MachineEventData;
import com.fenvetra.ee.rest.ResponseReadException;
import com.fenvetra.ee.util.httpclient.HttpExecutionResponse;
import com.fenvetra.ee.util.logging.ILogger;

import java.util.Collection;

/**
 * Sends the events of one publishing interval: timestamp (end of the interval) and one event
 * argument per event, in its XML form.
 */
public class EventDataRequest extends AControllerRequest {

    public static final String EVENTS_SUFFIX = "events";
    public static final String TIMESTAMP = "timestamp";
    public static final String EVENT = "event";

    public EventDataRequest(String controllerHost, int port, String machineId, ILogger logger) {
        super(controllerHost, port, machineId, logger);
        url += "/" + EVENTS_SUFFIX;
    }

    public EventDataRequest(HttpExecutionResponse response, ILogger logger) throws ResponseReadException {
        super(response, logger);
    }

    public void setTimestamp(long timestamp) {
        addArgumentWithNoAttributes(TIMESTAMP, String.valueOf(timestamp));
    }

    public void addEvents(Collection<MachineEventData> events) {
        for (MachineEventData event : events) {
            // Adds one event argument per element in iteration order, so an empty collection adds
            // nothing.
            addObjectArgument(EVENT, null, event);
        }
    }
}
