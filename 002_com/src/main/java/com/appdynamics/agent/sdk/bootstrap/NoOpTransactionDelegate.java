/*
 * Default transaction delegate used when the agent supplies none: each lookup and start returns
 * one shared no-op transaction, ending reports false, and marking an error does nothing.
 */
package com.appdynamics.agent.sdk.bootstrap;

import com.appdynamics.agent.sdk.ITransaction;
import com.appdynamics.agent.sdk.impl.NoOpTransaction;

public class NoOpTransactionDelegate implements ISdkTransactionDelegate {

    /**
     * A separate instance from the no-op transaction that AppdynamicsAgent's start methods return,
     * so identity checks between the two do not match.
     */
    public static final ITransaction NO_OP_TRANSACTION = new NoOpTransaction();

    @Override
    public ITransaction getTransaction() {
        return NO_OP_TRANSACTION;
    }

    @Override
    public ITransaction getTransaction(String uniqueIdentifier) {
        return NO_OP_TRANSACTION;
    }

    @Override
    public ITransaction startSdkTransaction(String btname, String correlationHeader) {
        return NO_OP_TRANSACTION;
    }

    @Override
    public ITransaction startSdkTransactionAndSep(String btname, String correlationHeader, String epName) {
        return NO_OP_TRANSACTION;
    }

    @Override
    public boolean endSdkTransaction(String uniqueIdentifier) {
        // false tells the caller that no transaction was ended.
        return false;
    }

    @Override
    public void markTransactionAsError(String message, String uniqueIdentifier) {
    }
}
