/*
 * Transaction that records nothing: each method is empty or returns a constant, so SDK callers can
 * run their usual sequence of calls without checking whether the agent is active.
 */
package com.appdynamics.agent.sdk.impl;

import com.appdynamics.agent.sdk.IExitCall;
import com.appdynamics.agent.sdk.ITransaction;

import java.util.Map;

/**
 * NoOpTransaction for bypassing agent when disabled.
 *
 */
public class NoOpTransaction implements ITransaction {

    /**
     * A single stateless exit call, returned by both startExitCall overloads and by fetch of every
     * instance.
     */
    private static final IExitCall NO_OP_EXIT_CALL = new NoOpExitCall();

    @Override
    public void end() {
        // no op
    }

    @Override
    public IExitCall startExitCall(String uniquePropertiesIdentifier, String type) {
        return NO_OP_EXIT_CALL;
    }

    @Override
    public IExitCall startExitCall(Map<String, String> identifiers, String type) {
        return NO_OP_EXIT_CALL;
    }

    @Override
    public void markHandoff(Object commonObject) {
        // no op
    }

    @Override
    public void ignore() {
        // no op
    }

    @Override
    public void setName(String transactionName) {

    }

    @Override
    public void markAsError(String errorMessage) {

    }

    @Override
    public void endSegment() {

    }

    @Override
    public void ignoreSegment() {

    }

    @Override
    public IExitCall fetch(Object uniqueObject) {
        return NO_OP_EXIT_CALL;
    }

    @Override
    public String getUniqueIdentifier() {
        // Callers get null here, not an empty string, so they must handle a missing identifier.
        return null;
    }
}
