/*
 * Transaction operations a delegate performs: looking one up with no argument or by unique
 * identifier, starting one with or without a service endpoint, ending one by identifier, and
 * marking one as an error.
 */
package com.appdynamics.agent.sdk.bootstrap;

import com.appdynamics.agent.sdk.ITransaction;

/**
 * This is an interface that transaction delegate implements.
 *
 */
public interface ISdkTransactionDelegate {

    ITransaction getTransaction();

    ITransaction getTransaction(String uniqueIdentifier);

    ITransaction startSdkTransaction(String btname, String correlationHeader);

    ITransaction startSdkTransactionAndSep(String btname, String correlationHeader, String epName);

    boolean endSdkTransaction(String uniqueIdentifier);

    void markTransactionAsError(String message, String uniqueIdentifier);
}
