/*
 * Lets the agent supply the current transaction, or a transaction looked up by identifier.
 */
package com.appdynamics.agent.sdk.bootstrap;

import com.appdynamics.agent.sdk.ITransaction;

public interface ISdkTransactionDelegate {

    ITransaction getTransaction();

    ITransaction getTransaction(String uniqueIdentifier);
}
