/*
 * Carries out a run-local-script operation in four steps: it runs the script, uploads the
 * resulting log zip to the controller, deletes the zip, and then reports the result. The result
 * goes out as an event through RunLocalScriptEventHandler and into the caller's status map, keyed
 * by operation id. Any throwable from running, uploading or cleanup is reported as a failure with
 * whatever response exists. A failed upload or a failed delete is only logged and does not change
 * the outcome. Controller host, port, machine id and install dir are fixed at construction.
 */
package com.fenvetra.ee.agent.systemagent.runbook.localscript.requests;

import com.fenvetra.ee.agent.systemagent.components.monitormanager.AgentMonitorManager;
import com.fenvetra.ee.agent.systemagent.runbook.localscript.RunLocalScriptActionHandler;
import com.fenvetra.ee.agent.systemagent.runbook.localscript.RunLocalScriptResponse;
import com.fenvetra.ee.controller.api.constants.AppAgentOperationStatus;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.runbook.RunLocalScriptOperation;
import com.fenvetra.ee.rest.controller.request.FileUploadRequest;
import com.fenvetra.ee.util.log4j.Log4JLogger;
import com.fenvetra.ee.util.spi.IHttpExecutionResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RunLocalScriptRequestHandler {

    private static Logger logger = LogManager.getLogger("com.fenvetra.ops.runbook." + RunLocalScriptRequestHandler.class.getName());

    private final String controllerHost;
    private final int controllerPort;
    private final String machineId;
    private final String installDir;

    /**
     * The event handler is created in the constructor and shares this handler's machine id and
     * monitor manager.
     */
    private RunLocalScriptEventHandler eventHandler;

    public RunLocalScriptRequestHandler(String controllerHost, int controllerPort, String machineId, String installDir, AgentMonitorManager agentMonitorManager) {
        this.controllerHost = controllerHost;
        this.controllerPort = controllerPort;
        this.machineId = machineId;
        this.installDir = installDir;
        this.eventHandler = new RunLocalScriptEventHandler(machineId, agentMonitorManager);
    }

    /**
     * opIdVsStatus belongs to the caller and is written to. Each path that completes stores
     * exactly one status for operation.getId(): SUCCESSFUL or FAILED.
     */
    public void handleOperation(RunLocalScriptOperation operation, Map<Long, AppAgentOperationStatus> opIdVsStatus) {

        // The response stays null if the script run itself throws. The failure report then goes
        // out without any response ids.
        RunLocalScriptResponse response = null;
        boolean localFailure = false;
        try {
            logger.info("Received run local script request: opId=" + operation.getId() + ", actionGuid=" + operation.getActionGUID());

            response = RunLocalScriptActionHandler.handleOperation(operation, installDir);
            sendLogs(operation, response);
            // Cleanup runs after the upload attempt, so the zip is deleted whether or not the
            // upload succeeded. It is skipped only when something above it throws.
            cleanup(response.getZipFilePath());

        } catch (Throwable t) {
            logAndSendFailureResponse("Error occurred while executing run local script operation", t, response);
            markStatusAsFailed(operation, opIdVsStatus);
            localFailure = true;
        }

        // The failure has already been reported and recorded
        if (localFailure) {
            return;
        }

        // The response is non-null here: a null result from the action handler would already have
        // thrown at getZipFilePath and taken the catch path.
        if (!response.hasExecutionErrorOccurred()) {
            logAndSendSuccessResponse("Run local script request completed successfully", response);
            markStatusAsSuccessful(operation, opIdVsStatus);
        } else {
            logAndSendFailureResponse("Error occurred while executing run local script operation", response);
            markStatusAsFailed(operation, opIdVsStatus);
        }
    }

    /**
     * These reporting hooks are protected, so a subclass can override how success and failure are
     * reported without touching handleOperation.
     */
    protected void logAndSendSuccessResponse(String message, RunLocalScriptResponse response) {
        eventHandler.logAndSendSuccessResponse(message, response);
    }

    protected void logAndSendFailureResponse(String message, RunLocalScriptResponse response) {
        eventHandler.logAndSendFailureResponse(message, response);
    }

    protected void logAndSendFailureResponse(String message, Throwable t, RunLocalScriptResponse response) {
        eventHandler.logAndSendFailureResponse(message, t, response);
    }

    private void markStatusAsFailed(RunLocalScriptOperation operation, Map<Long, AppAgentOperationStatus> opIdVsStatus) {
        opIdVsStatus.put(operation.getId(), AppAgentOperationStatus.FAILED);
    }

    private void markStatusAsSuccessful(RunLocalScriptOperation operation, Map<Long, AppAgentOperationStatus> opIdVsStatus) {
        opIdVsStatus.put(operation.getId(), AppAgentOperationStatus.SUCCESSFUL);
    }

    /**
     * Cleanup never throws for a missing or undeletable zip. Both cases are only logged, so the
     * operation's status is decided by the script result alone.
     */
    private void cleanup(String zipFilePath) {
        File zipFile = new File(zipFilePath);
        if (!zipFile.exists()) {
            logger.error("Zip file: " + zipFilePath + " DNE.");
        } else if (!zipFile.delete()) {
            logger.error("Failed to delete: " + zipFilePath);
        }
    }

    /**
     * Uploads the log zip as a multipart request tagged with the operation's ids. node-id comes
     * from the operation here, whereas the event uses the response's node id.
     */
    protected void sendLogs(RunLocalScriptOperation op, RunLocalScriptResponse response) {

        List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
        paramsList.add(new NameValuePair("action", "app_agent_operation"));
        paramsList.add(new NameValuePair("operation-id", String.valueOf(op.getId())));
        paramsList.add(new NameValuePair("action-guid", response.getActionGuid()));
        paramsList.add(new NameValuePair("event-guid", response.getEventGuid()));
        paramsList.add(new NameValuePair("rsd-guid", response.getRsdGuid()));
        paramsList.add(new NameValuePair("node-id", op.getApplicationComponentNodeId()));
        paramsList.add(new NameValuePair("policy-id", response.getPolicyId()));

        FileUploadRequest uploadRequest = new FileUploadRequest(controllerHost, controllerPort, machineId, new Log4JLogger(logger), paramsList);

        File zipFile = new File(response.getZipFilePath());

        // A missing zip skips the upload with an error log and no exception, so the operation can
        // still be marked successful.
        if (!zipFile.exists()) {
            logger.error("Log zip does not exist!");
            return;
        }

        uploadRequest.addFile(zipFile);

        IHttpExecutionResponse execResponse = uploadRequest.sendRequest();
        // Upload failures, whether a non-OK status or an exception, are logged but not thrown.
        // They therefore do not mark the operation as failed.
        if (execResponse.isStatusNotOk() || execResponse.isExceptionHappened()) {
            logger.error(String.format("Failed to send logs ZIP to controller: %s", execResponse.getExceptionMessage()));
        }
    }
}
