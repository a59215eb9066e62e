/*
 * Checked exception that only wraps the cause of a failed activation.
 */
package com.fenvetra.ee.agent.systemagent.handler;

public class HandlerActivationException extends Exception {

    public HandlerActivationException(Throwable cause) {
        super(cause);
    }
}
