package com.fenvetra.ee.agent.systemagent.runbook.localscript;

import lombok.Getter;
import lombok.Setter;

/**
 * The outcome of one run local script operation: what ran, how it ended and where its logs were
 * zipped.
 */
@Getter
@Setter
public class RunLocalScriptResponse {

    private String actionGuid;
    private String eventGuid;
    private String rsdGuid;
    private int exitCode;
    private String zipFilePath;
    @Getter(lombok.AccessLevel.NONE)
    private boolean executionErrorOccurred;
    private String errorMessage;
    private Throwable throwable;
    private StringBuilder firstNLines;
    private long operationId;
    private String applicationComponentNodeId;
    private String policyId;
    private String[] logFilesNotFound;

    public boolean hasExecutionErrorOccurred() {
        return executionErrorOccurred;
    }
}
