/*
 * A transaction that records nothing. Lifecycle, naming, segment and handoff calls are ignored,
 * and each exit-call request returns one shared no-op exit call, so callers can chain calls on the
 * result without checking for null.
 */
package com.appdynamics.agent.sdk.impl;

import com.appdynamics.agent.sdk.IExitCall;
import com.appdynamics.agent.sdk.ITransaction;

import java.util.Map;

public class NoOpTransaction implements ITransaction {
    // NO-OP
    private static final IExitCall NO_OP_EXIT_CALL = new NoOpExitCall();

    @Override
    public void end() {
        // NO_OP
    }

    @Override
    public IExitCall startExitCall(String uniquePropertiesIdentifier, String type) {
        return NO_OP_EXIT_CALL;
    }

    @Override
    public IExitCall startExitCall(Map<String, String> uniquePropertiesIdentifier, String type) {
        return NO_OP_EXIT_CALL;
    }

    @Override
    public void markHandoff(Object commonObject) {
        // NO_OP
    }

    @Override
    public void ignore() {
        // NO_OP
    }

    @Override
    public void setName(String transactionName) {
        // NO_OP
    }

    @Override
    public void endSegment() {
        // NO_OP
    }

    @Override
    public void ignoreSegment() {
        // NO_OP
    }

    @Override
    public IExitCall fetch(Object uniqueObject) {
        // Returns the shared no-op exit call for any object, null included.
        return NO_OP_EXIT_CALL;
    }

}
