package com.fenvetra.ee.rest.agent.request;

import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.util.logging.ILogger;

import javax.servlet.http.HttpServletRequest;

/**
 * The controller's order to remove a monitor (monitor-name), of a node when node-name is given.
 */
public class MonitorDeleteRequest extends AAgentRequest {

    public static final String MONITOR_NAME = "monitor-name";
    public static final String NODE_NAME = "node-name";

    public MonitorDeleteRequest(HttpServletRequest request, ILogger logger) throws RequestReadException {
        super(request, logger);
    }

    public String getMonitorName() {
        return getValueForArgument(MONITOR_NAME);
    }

    public String getNodeName() {
        return getValueForArgument(NODE_NAME);
    }
}
