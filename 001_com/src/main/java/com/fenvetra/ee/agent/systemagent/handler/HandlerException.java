/*
 * Checked exception with a message, thrown by request handlers.
 */
package com.fenvetra.ee.agent.systemagent.handler;

public class HandlerException extends Exception {

    public HandlerException(String message) {
        super(message);
    }
}
