package com.appdynamics.agent.sdk.impl;

import com.appdynamics.agent.sdk.IExitCall;

/**
 * A no-op ExitCall used to cause an ExitCall to be ignored within the
 * NoOpTransaction.
 *
 */
public class NoOpExitCall implements IExitCall {

    /**
     * Null means there is no header to propagate downstream.
     */
    public String getCorrelationHeader() {
        // no need to inject a correlation header
        return null;
    }

    public void end() {
        // no need to end a NoOp ExitCall
    }

    public void ignore() {
        // NoOp
    }

    /**
     * Stashed objects are not kept.
     */
    public void stash(Object uniqueObject) {

    }
}
