// Stand-in for the maker's agent kernel library, which cannot be had: makes the agent's metric and file upload requests to the controller.
package com.fenvetra.ee.agent.appagent.kernel;

import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.rest.ResponseReadException;
import com.fenvetra.ee.rest.controller.request.FileUploadRequest;
import com.fenvetra.ee.rest.controller.request.spi.IFileUploadRequest;
import com.fenvetra.ee.rest.controller.request.spi.IMetricDataRequest;
import com.fenvetra.ee.rest.controller.request.spi.IMetricRegistrationRequest;
import com.fenvetra.ee.util.logging.ILogger;

import java.util.List;

public class AgentRestRequestFactory {

    private static final AgentRestRequestFactory INSTANCE = new AgentRestRequestFactory();

    private AgentRestRequestFactory() {
    }

    public static AgentRestRequestFactory getAgentRESTRequestFactory() {
        return INSTANCE;
    }

    public IMetricRegistrationRequest getMetricRegistrationRequest(String controllerHost, int controllerPort, String machineId, ILogger logger) {
        return new MetricRegistrationRequest(controllerHost, controllerPort, machineId, logger);
    }

    /**
     * Reads the controller's answer to a metric registration request.
     */
    public IMetricRegistrationRequest getMetricRegistrationResponse(String responseBody, ILogger logger) throws ResponseReadException {
        return new MetricRegistrationRequest(responseBody, logger);
    }

    public IMetricDataRequest getMetricDataRequest(String controllerHost, int controllerPort, String machineId, ILogger logger) {
        return new MetricDataRequest(controllerHost, controllerPort, machineId, logger);
    }

    public IFileUploadRequest getFileUploadRequest(String controllerHost, int controllerPort, String machineId, ILogger logger,
                                                   List<NameValuePair> parameters) {
        return new FileUploadRequest(controllerHost, controllerPort, machineId, logger, parameters);
    }
}
