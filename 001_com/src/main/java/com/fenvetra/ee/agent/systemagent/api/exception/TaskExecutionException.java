/*
 * Checked exception a task throws when execution fails, carrying either a message or a cause.
 */
package com.fenvetra.ee.agent.systemagent.api.exception;

public class TaskExecutionException extends Exception {

    public TaskExecutionException(String message) {
        super(message);
    }

    public TaskExecutionException(Throwable cause) {
        super(cause);
    }
}
