/*
 * Serves both directions of the configuration poll: one constructor builds the outgoing request,
 * and the other reads the controller's response through the base class, which may throw
 * ResponseReadException.
 */
package com.fenvetra.ee.rest.controller.request;

import com.fenvetra.ee.config.IConfigurationRequest;
import com.fenvetra.ee.rest.ResponseReadException;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IHttpExecutionResponse;

/**
 * An agent's periodic configuration request; the controller answers with the agent's
 * configuration, read into the same type.
 */
public class AgentPollingConfigurationRequest extends AControllerRequest implements IConfigurationRequest {

    public static final String CONFIGURATION_SUFFIX = "configuration";

    public AgentPollingConfigurationRequest(String controllerHost, int port, String machineId, ILogger logger) {
        super(controllerHost, port, machineId, logger);
        // Runs after the base constructor has set url, so the request path ends in
        // "/configuration".
        url += "/" + CONFIGURATION_SUFFIX;
    }

    public AgentPollingConfigurationRequest(IHttpExecutionResponse response, ILogger logger) throws ResponseReadException {
        super(response, logger);
    }
}
