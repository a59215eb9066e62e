/*
 * Checked exception that wraps the cause of a failed monitor initialization.
 */
package com.fenvetra.ee.agent.systemagent.components.monitormanager.exception;

public class MonitorInitializationException extends Exception {

    public MonitorInitializationException(Throwable cause) {
        super(cause);
    }
}
