/*
 * Checked exception that carries a message and no cause.
 */
package com.fenvetra.ee.agent.systemagent.api.exception;

public class TaskInstantiationException extends Exception {

    public TaskInstantiationException(String message) {
        super(message);
    }
}
