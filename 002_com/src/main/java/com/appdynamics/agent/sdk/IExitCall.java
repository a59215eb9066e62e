package com.appdynamics.agent.sdk;

/**
 * A call out of a transaction, started by ITransaction.startExitCall.
 */
public interface IExitCall {

    String getCorrelationHeader();

    void end();

    void ignore();

    void stash(Object uniqueObject);
}
