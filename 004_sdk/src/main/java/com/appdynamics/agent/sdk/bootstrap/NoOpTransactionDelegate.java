/*
 * Default delegate that answers both lookups with one shared no-op transaction, whatever
 * identifier is passed.
 */
package com.appdynamics.agent.sdk.bootstrap;

import com.appdynamics.agent.sdk.ITransaction;
import com.appdynamics.agent.sdk.impl.NoOpTransaction;

public class NoOpTransactionDelegate implements ISdkTransactionDelegate {
    /**
     * Created once when the class loads; both methods return this same instance.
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
}
