/*
 * Checked exception that carries only a message, or a message together with the underlying cause.
 */
package com.fenvetra.ee.agent.systemagent.components.monitormanager.exception;

public class InvalidMonitorConfigException extends Exception {

    public InvalidMonitorConfigException(String message) {
        super(message);
    }

    public InvalidMonitorConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
