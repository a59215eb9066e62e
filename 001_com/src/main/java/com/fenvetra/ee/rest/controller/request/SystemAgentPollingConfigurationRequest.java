/*
 * Extends the configuration poll for the machine agent in both directions. On the sending side,
 * setSystemAgentOperationStatus rewrites the operation-status arguments before the request goes
 * out. On the receiving side, the response constructor parses every operation argument into a
 * RunLocalScriptOperation up front and keeps them in a list. The stop flag is instead read from
 * the arguments on each call.
 */
package com.fenvetra.ee.rest.controller.request;

import com.fenvetra.ee.controller.api.constants.AppAgentOperationStatus;
import com.fenvetra.ee.controller.api.dto.SystemAgentOperation;
import com.fenvetra.ee.controller.api.dto.runbook.RunLocalScriptOperation;
import com.fenvetra.ee.rest.ResponseReadException;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IHttpExecutionResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The machine agent's configuration poll. The request reports the status of each operation
 * (operation-status, name = operation id); the answer says whether the agent must stop reporting
 * (stop-agent-from-reporting) and lists the operations to run (operation, each a run-local-script
 * operation in its XML form).
 */
public class SystemAgentPollingConfigurationRequest extends AgentPollingConfigurationRequest {

    public static final String STOP_AGENT_FROM_REPORTING = "stop-agent-from-reporting";
    public static final String OPERATION = "operation";
    public static final String OPERATION_STATUS = "operation-status";

    /**
     * Filled only by the response constructor and stays empty on an outgoing request; the getter
     * returns this same mutable list.
     */
    private final List<SystemAgentOperation> systemAgentOperations = new ArrayList<SystemAgentOperation>();

    public SystemAgentPollingConfigurationRequest(String controllerHost, int port, String machineId, ILogger logger) {
        super(controllerHost, port, machineId, logger);
    }

    public SystemAgentPollingConfigurationRequest(IHttpExecutionResponse response, ILogger logger) throws ResponseReadException {
        super(response, logger);
        for (Element operation : getArguments(OPERATION)) {
            try {
                // One unreadable operation aborts reading the whole response, with the IOException
                // wrapped in a ResponseReadException.
                systemAgentOperations.add(readObjectArgument(operation, RunLocalScriptOperation.class));
            } catch (IOException e) {
                throw new ResponseReadException("Could not read an operation sent by the controller", e);
            }
        }
    }

    public boolean isStopAgentFromReporting() {
        // Boolean.parseBoolean yields false for null or for any text other than "true" in any
        // letter case.
        return Boolean.parseBoolean(getValueForArgument(STOP_AGENT_FROM_REPORTING));
    }

    public List<SystemAgentOperation> getSystemAgentOperations() {
        return systemAgentOperations;
    }

    /**
     * Replaces the statuses set before on this request.
     */
    public void setSystemAgentOperationStatus(Map<Long, AppAgentOperationStatus> operationStatus) {
        // Removing the earlier operation-status elements first makes repeated calls replace the
        // statuses rather than pile them up.
        for (Element argument : getArguments(OPERATION_STATUS)) {
            argument.getParentNode().removeChild(argument);
        }
        for (Map.Entry<Long, AppAgentOperationStatus> entry : operationStatus.entrySet()) {
            // Example: the entry 42 mapped to a status constant gives an operation-status argument
            // named "42" whose value is the constant's name.
            addArgumentWithSingleNameValueAttributeOnly(OPERATION_STATUS, String.valueOf(entry.getKey()), entry.getValue().name());
        }
    }
}
