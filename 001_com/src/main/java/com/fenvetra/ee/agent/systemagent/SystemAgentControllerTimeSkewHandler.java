/*
 * Extends the shared controller skew handler for the machine agent. run defers to the base class
 * only while the volatile disabled flag is false, and switchDisabled flips that flag at any time.
 * fetchControllerTime builds a request from the host, port and machine id given at construction
 * and sends it. It turns transport errors and non-OK statuses into exceptions, then parses the
 * controller's time from the answer.
 */
package com.fenvetra.ee.agent.systemagent;

import com.fenvetra.ee.agent.commonservices.timeskewhandling.AControllerTimeSkewHandler;
import com.fenvetra.ee.rest.ResponseReadException;
import com.fenvetra.ee.rest.controller.request.AControllerRequest;
import com.fenvetra.ee.util.httpclient.HttpExecutionResponse;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IHttpExecutionResponse;

/**
 * Keeps the machine agent's clock offset to the controller. While disabled it does not ask the
 * controller and keeps the last known offset.
 */
public class SystemAgentControllerTimeSkewHandler extends AControllerTimeSkewHandler {

    private final String controllerHost;
    private final int controllerPort;
    private final String machineInstanceID;
    /**
     * Volatile, so a change made by switchDisabled on one thread is seen by the next run on
     * another thread.
     */
    private volatile boolean disabled;

    public SystemAgentControllerTimeSkewHandler(ILogger logger, String controllerHost, int controllerPort,
                                                String machineInstanceID, boolean disabled) {
        super(logger);
        this.controllerHost = controllerHost;
        this.controllerPort = controllerPort;
        this.machineInstanceID = machineInstanceID;
        this.disabled = disabled;
    }

    public void switchDisabled(boolean disabled) {
        logger.info("Controller time skew handler is : [" + (disabled ? "disabled" : "enabled") + "].");
        this.disabled = disabled;
    }

    @Override
    public void run() {
        // When disabled, run does nothing, so no request is sent and the offset from earlier runs
        // stays as it was.
        if (!disabled) {
            super.run();
        }
    }

    @Override
    protected long fetchControllerTime() throws Exception {
        HttpExecutionResponse response = new ControllerTimeRequest(controllerHost, controllerPort, machineInstanceID, logger).sendRequest();
        // Both failure paths throw, so no time value is returned from a failed or refused answer.
        if (response.isExceptionHappened()) {
            throw new Exception(response.getExceptionMessage());
        }
        if (response.isStatusNotOk()) {
            throw new Exception("The controller refused the time request");
        }
        // The second constructor wraps the response only to read its arguments. A non-numeric
        // argument makes parseLong throw NumberFormatException.
        return Long.parseLong(new ControllerTimeRequest(response, logger).getValueForArgument(ControllerTimeRequest.CONTROLLER_TIME));
    }

    /**
     * Asks the controller for its current time; the answer's "controller-time" argument holds it in
     * milliseconds since the epoch.
     */
    private static class ControllerTimeRequest extends AControllerRequest {

        static final String CONTROLLER_TIME = "controller-time";

        ControllerTimeRequest(String controllerHost, int controllerPort, String machineId, ILogger logger) {
            super(controllerHost, controllerPort, machineId, logger);
            // Appends the endpoint path to the url field the superclass set up.
            url += "/controllertime";
        }

        ControllerTimeRequest(IHttpExecutionResponse response, ILogger logger) throws ResponseReadException {
            super(response, logger);
        }
    }
}
