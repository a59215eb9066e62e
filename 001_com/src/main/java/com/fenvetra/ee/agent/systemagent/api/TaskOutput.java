package com.fenvetra.ee.agent.systemagent.api;

/**
 * The status message a task returns from one execution.
 */
public class TaskOutput {

    private final String statusMessage;

    public TaskOutput(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
