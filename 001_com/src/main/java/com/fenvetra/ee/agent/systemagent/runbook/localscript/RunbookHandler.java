/*
 * Turns runbook operations received through configuration polling into local script runs and
 * reports their statuses back. configurationChanged starts each operation whose id is not yet in
 * operationStatusMap, marks it IN_PROGRESS and hands it, with the map, to
 * RunLocalScriptRequestHandler. setLastUpdatedConfiguration sends a snapshot of every status and
 * then drops the SUCCESSFUL and FAILED entries, so each final status is reported once. A volatile
 * flag can disable execution at runtime.
 */
package com.fenvetra.ee.agent.systemagent.runbook.localscript;

import com.fenvetra.ee.agent.systemagent.components.monitormanager.AgentMonitorManager;
import com.fenvetra.ee.agent.systemagent.runbook.localscript.requests.RunLocalScriptRequestHandler;
import com.fenvetra.ee.config.IConfigurationListener;
import com.fenvetra.ee.config.IConfigurationRequest;
import com.fenvetra.ee.controller.api.constants.AppAgentOperationStatus;
import com.fenvetra.ee.controller.api.dto.SystemAgentOperation;
import com.fenvetra.ee.controller.api.dto.runbook.RunLocalScriptOperation;
import com.fenvetra.ee.rest.controller.request.SystemAgentPollingConfigurationRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RunbookHandler implements IConfigurationListener {

    private static final Logger logger = LogManager.getLogger("com.fenvetra.ops.runbook." + RunbookHandler.class.getSimpleName());
    /**
     * The field is volatile so that a change made on one thread is seen by the thread processing
     * polled operations.
     */
    private volatile boolean isOperationExecutionDisabled;
    /**
     * Keyed by operation id. The same map object is passed to the request handler together with
     * each operation.
     */
    private final Map<Long, AppAgentOperationStatus> operationStatusMap = new HashMap<Long, AppAgentOperationStatus>();
    private final RunLocalScriptRequestHandler runLocalScriptHandler;


    public RunbookHandler(String host, int port, String machineId,
                          String installDir,
                          AgentMonitorManager agentMonitorManager,
                          boolean isOperationsDisabled) {
        this.runLocalScriptHandler = new RunLocalScriptRequestHandler(host, port, machineId, installDir, agentMonitorManager);
        switchOperationExecutionDisabled(isOperationsDisabled);
    }

    public void switchOperationExecutionDisabled(boolean isDisabled) {
        logger.info("Runbook Operation Execution is : [" + (isDisabled ? "disabled" : "enabled") + "].");
        this.isOperationExecutionDisabled = isDisabled;
    }

    public boolean getIsOperationExecutionDisabled() {
        return isOperationExecutionDisabled;
    }

    public void configurationChanged(IConfigurationRequest configRequest) {
        // The cast assumes a polling request, so any other request type throws ClassCastException.
        List<SystemAgentOperation> operationList = ((SystemAgentPollingConfigurationRequest) configRequest).getSystemAgentOperations();

        for (SystemAgentOperation operation : operationList) {
            if (operation == null)
                continue;
            logger.debug("Received Runbook operation id=" + operation.getId() + ", name=" + operation.getOperationName());
            // Any existing entry blocks a rerun, including a finished one not yet pruned. Once
            // pruned, the same id arriving again would be started anew.
            AppAgentOperationStatus status = operationStatusMap.get(operation.getId());
            if (status == null)
                addOperation(operation);
        }
    }

    public void setLastUpdatedConfiguration(IConfigurationRequest configRequest) {
        Map<Long, AppAgentOperationStatus> statusUpdates = new HashMap<Long, AppAgentOperationStatus>();
        // The copy is taken before pruning, so completed statuses appear in this report and in no
        // later one.
        statusUpdates.putAll(operationStatusMap);
        //remove completed operations
        Iterator<Map.Entry<Long, AppAgentOperationStatus>> iterator = operationStatusMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, AppAgentOperationStatus> entry = iterator.next();
            AppAgentOperationStatus status = entry.getValue();
            if (status == AppAgentOperationStatus.SUCCESSFUL || status == AppAgentOperationStatus.FAILED) {
                iterator.remove();
            }
        }
        logger.debug("Sending operationStatusMap to Controller: " + statusUpdates);
        ((SystemAgentPollingConfigurationRequest) configRequest).setSystemAgentOperationStatus(statusUpdates);
    }

    private void addOperation(SystemAgentOperation operation) {
        // While execution is disabled nothing is recorded, so the same operation is considered
        // again on every later poll until execution is enabled.
        if (isOperationExecutionDisabled)
            logger.warn("Ignoring Runbook operation " + operation + " while operation execution is disabled");
        else {
            logger.debug("Processing Runbook operation " + operation);
            // The IN_PROGRESS entry is written before dispatch, so the handler receives a map that
            // already contains the operation.
            operationStatusMap.put(operation.getId(), AppAgentOperationStatus.IN_PROGRESS);
            runLocalScriptHandler.handleOperation((RunLocalScriptOperation) operation, operationStatusMap);
        }
    }
}
