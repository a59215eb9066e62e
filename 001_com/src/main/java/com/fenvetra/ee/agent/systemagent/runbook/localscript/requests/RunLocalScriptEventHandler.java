/*
 * Reports the outcome of a run-local-script operation as a machine event. The three public entry
 * points all funnel into one private method, and differ only in the failure flag and an optional
 * throwable. That method logs the message and picks the event type. When a response is given, it
 * copies the response's ids into correlation ids and detail entries. The finished event goes to
 * the agent monitor manager. The only state is the machine id and the manager fixed at
 * construction.
 */
package com.fenvetra.ee.agent.systemagent.runbook.localscript.requests;

import com.fenvetra.ee.agent.systemagent.components.monitormanager.AgentMonitorManager;
import com.fenvetra.ee.agent.systemagent.runbook.localscript.RunLocalScriptResponse;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventCorrelationType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.events.MachineEventData;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.fenvetra.ee.util.string.StringOperations;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RunLocalScriptEventHandler {

    /**
     * The logger name is the class name with a runbook prefix, so it falls under the
     * com.fenvetra.ops.runbook logger hierarchy rather than this package's own.
     */
    private static final Logger logger = LogManager.getLogger("com.fenvetra.ops.runbook." + RunLocalScriptEventHandler.class.getName());
    private final String machineId;
    private final AgentMonitorManager agentMonitorManager;

    /**
     * agentMonitorManager may be null; events are then still built and logged but never delivered.
     */
    public RunLocalScriptEventHandler(String machineId, AgentMonitorManager agentMonitorManager) {
        this.agentMonitorManager = agentMonitorManager;
        this.machineId = machineId;
    }

    /**
     * The failure variants log at error level and emit RUN_LOCAL_SCRIPT_ACTION_FAILED, while the
     * success variant logs at info and emits RUN_LOCAL_SCRIPT_ACTION_END.
     */
    public void logAndSendFailureResponse(String message, RunLocalScriptResponse response) {
        logAndSendResponse(message, null, response, true);
    }

    public void logAndSendFailureResponse(String message, Throwable t, RunLocalScriptResponse scriptResponse) {
        logAndSendResponse(message, t, scriptResponse, true);
    }

    public void logAndSendSuccessResponse(String message, RunLocalScriptResponse scriptResponse) {
        logAndSendResponse(message, null, scriptResponse, false);
    }

    /**
     * The error flag alone chooses both the log level and the event type; t may be null and is
     * only used in the error log call.
     */
    private void logAndSendResponse(String message, Throwable t, RunLocalScriptResponse response, boolean error) {

        if (error) {
            logger.error(message, t);
        } else {
            logger.info(message);
        }

        // The summary starts as the caller's message and is replaced below only when the response
        // reports an execution error.
        String eventSummary = message;

        MachineEventData machineEventData = new MachineEventData();

        if (error) {
            machineEventData.setType(EventType.RUN_LOCAL_SCRIPT_ACTION_FAILED);
        } else {
            machineEventData.setType(EventType.RUN_LOCAL_SCRIPT_ACTION_END);
        }

        // The machine id is kept as a string for the MACHINE_ID correlation id but parsed to a
        // number for the event's machine id field.
        machineEventData.setMachineID(StringOperations.safeParseLong(machineId));
        machineEventData.setGuid(UUID.randomUUID().toString());
        machineEventData.setTimestamp(ClockUtils.getCurrentTime());

        Map<String, String> eventDetails = new HashMap<String, String>();


        // With a null response the event carries only type, machine id, guid, timestamp, the plain
        // message as summary and an empty details map.
        if (response != null) {
            String operationIdString = String.valueOf(response.getOperationId());
            String eventGuidString = response.getEventGuid();
            String rsdGuidString = response.getRsdGuid();
            // The event guid is used twice: parsed to a long as the triggered entity id, and as a
            // string for the parent-event correlation id and the details.
            long eventGuid = StringOperations.safeParseLong(response.getEventGuid());
            String appComponentNodeIdString = String.valueOf(response.getApplicationComponentNodeId());
            String policyId = response.getPolicyId();


            // A response error overrides the summary, and a throwable's message is appended to it.
            // For example, error message "exit 2" and throwable message "boom" give "exit 2 -
            // boom"; with a null error message the caller's message is kept and the throwable text
            // is appended to it.
            if (response.hasExecutionErrorOccurred()) {
                String errorMessage = response.getErrorMessage();

                if (errorMessage != null) {
                    eventSummary = errorMessage;
                }

                Throwable throwable = response.getThrowable();
                if (throwable != null) {
                    eventSummary += " - " + throwable.getLocalizedMessage();
                }
            }

            EntityDefinition triggeredEntity = new EntityDefinition();
            triggeredEntity.setEntityType(EntityType.EVENT);
            triggeredEntity.setEntityId(eventGuid);
            machineEventData.setTriggeredEntity(triggeredEntity);

            // The parent event and parent RSD correlations are added only when their guids are
            // non-null, while the other correlation ids are passed on as they are.
            if (eventGuidString != null) {
                machineEventData.addCorrelationID(eventGuidString, EventCorrelationType.PARENT_EVENT_ID);
            }
            if (rsdGuidString != null) {
                machineEventData.addCorrelationID(rsdGuidString, EventCorrelationType.PARENT_RSD_ID);
            }
            machineEventData.addCorrelationID(response.getActionGuid(), EventCorrelationType.ACTION_EXECUTION_GUID);
            machineEventData.addCorrelationID(operationIdString, EventCorrelationType.OPERATION_ID);
            machineEventData.addCorrelationID(machineId, EventCorrelationType.MACHINE_ID);
            machineEventData.addCorrelationID(appComponentNodeIdString, EventCorrelationType.NODE_ID);
            machineEventData.addCorrelationID(policyId, EventCorrelationType.POLICY_ID);

            eventDetails.put("operation-id", operationIdString);
            eventDetails.put("action-guid", response.getActionGuid());
            eventDetails.put("event-guid", eventGuidString);
            eventDetails.put("rsd-guid", rsdGuidString);
            eventDetails.put("node-id", appComponentNodeIdString);
            eventDetails.put("policy-id", policyId);
            eventDetails.put("exit-code", String.valueOf(response.getExitCode()));

            StringBuilder firstNLines = response.getFirstNLines();
            // A missing output header becomes an empty string, so the "script-output-header"
            // detail is always present when a response exists.
            String firstNLinesValue = firstNLines == null ? "" : firstNLines.toString();

            eventDetails.put("script-output-header", firstNLinesValue);
            eventDetails.put("log-paths-not-found", StringOperations.convertToCommaSeparateString(response.getLogFilesNotFound()));
        }

        machineEventData.setSummary(eventSummary);
        machineEventData.setEventDetails(eventDetails);

        // Delivery is the last step, after summary and details are set, so the manager receives a
        // complete event.
        if (agentMonitorManager != null) {
            agentMonitorManager.addMachineAgentEvent(machineEventData);
        }
    }
}
