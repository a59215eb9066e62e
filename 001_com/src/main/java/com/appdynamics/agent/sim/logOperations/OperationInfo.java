/*
 * Carries the state of one diagnostic or log operation run by the agent: its type and id, an
 * optional start time and duration, the request parameters it came from, the loggers it involves,
 * and progress markers. Each of the three constructors fills a different subset of fields, and the
 * rest keep their defaults (zero times, null parameters, null loggers). Callers create the loggers
 * list through addLogger or setLoggers, and update the last-size and done markers as the operation
 * progresses.
 */
package com.appdynamics.agent.sim.logOperations;

import com.fenvetra.ee.controller.api.dto.sim.simagentoperations.LogHandlerParameters;

import java.util.ArrayList;
import java.util.List;

public class OperationInfo {

    /**
     * Request parameters; set only by the five-argument constructor, null otherwise.
     */
    private LogHandlerParameters _operation;
    /**
     * Set only by the first constructor; stays 0 for the other two.
     */
    private long addId;

    public boolean isJustZipAndUploadLogs() {
        return justZipAndUploadLogs;
    }

    /**
     * True only for operations built with the two-argument constructor.
     */
    private boolean justZipAndUploadLogs = false;

    public String  getActionGUID() {
        return actionGUID;
    }

    public void setActionGUID(String actionGUID) {
        this.actionGUID = actionGUID;
    }

    private String actionGUID;

    public String getEventGuid() {
        return eventGuid;
    }

    public void setEventGuid(String eventGuid) {
        this.eventGuid = eventGuid;
    }

    public String getRsdGuid() {
        return rsdGuid;
    }

    public void setRsdGuid(String rsdGuid) {
        this.rsdGuid = rsdGuid;
    }

    public String getPolicyId() {
        return policyId;
    }

    public void setPolicyId(String policyId) {
        this.policyId = policyId;
    }

    private String eventGuid;
    private String rsdGuid;
    private String policyId;

    public List<LoggerInfo> getLoggers() {
        return loggers;
    }

    public void setLoggers(List<LoggerInfo> loggers) {
        this.loggers = loggers;
    }

    private List<LoggerInfo> loggers;

    public enum OperationType {
        DEEP_SIZE,
        OBJECT_CONTENT_SUMMARY,
        OBJECT_CONTENT_DUMP,
        UPLOAD_LOGS,
        THREAD_DUMP
    }

    private long startTime = 0;
    private long durationInMillis = 0;
    private final String operationId;
    private final OperationType type;
    /**
     * -1 means no size has been recorded yet through setLastSize.
     */
    private long lastSize = -1;
    /**
     * Volatile so a done flag set on one thread is seen by threads polling isDone.
     */
    private volatile boolean done = false;

    public OperationInfo(long addId, long startTime, long durationInMillis, OperationType type, String operationId) {
        this.addId = addId;
        this.startTime = startTime;
        this.durationInMillis = durationInMillis;
        this.type = type;
        this.operationId = operationId;
    }

    public OperationInfo(OperationType type, String operationId) {
        this.type = type;
        this.operationId = operationId;
        // In this form start time, duration and addId stay 0 and the parameters stay null.
        justZipAndUploadLogs = true;
    }


    public OperationInfo(long startTime, long durationInMillis, OperationType type, String operationId, LogHandlerParameters operation) {
        this.startTime = startTime;
        this.durationInMillis = durationInMillis;
        this.type = type;
        this.operationId = operationId;
        _operation = operation;
        // The operation argument must be non-null; a null operation id leaves actionGUID null
        // until setActionGUID is called.
        if (operation.getOperationId() != null) {
            this.actionGUID = operation.getOperationId();
        }
    }

    public void addLogger(LoggerInfo loggerInfo) {
        // Created lazily, so getLoggers returns null until a logger is added or a list is set.
        if (this.loggers == null) {
            this.loggers = new ArrayList<LoggerInfo>();
        }
        this.loggers.add(loggerInfo);
    }

    public LogHandlerParameters getOperation() {
        return _operation;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDurationInMillis() {
        return durationInMillis;
    }

    public long getAddId() {
        return addId;
    }

    public String getOperationId() {
        return operationId;
    }

    public OperationType getType() {
        return type;
    }

    public long getLastSize() {
        return lastSize;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public void setLastSize(long lastSize) {
        this.lastSize = lastSize;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Only addId, operationId and type are printed; the GUIDs and timing are left out.
        sb.append("addId: ").append(this.addId).append(" ");
        sb.append("operationId: ").append(this.operationId).append(" ");
        sb.append("operationType: ").append(this.type);
        return sb.toString();
    }


}
