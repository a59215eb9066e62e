/*
 * Checks that, with no agent loaded, the static AppdynamicsAgent API still returns usable objects.
 * Transactions and exit calls give null identifiers and headers, both transaction lookups return
 * the shared no-op transaction, the publishers accept calls, and the EUM delegate declines header
 * injection.
 */
package com.appdynamics.agent.sdk;

import com.appdynamics.agent.sdk.bootstrap.NoOpTransactionDelegate;
import org.junit.jupiter.api.Test;

import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

class AppdynamicsAgentTest {

    @Test
    void staticApiAnswersWithNoOpsWhenNoAgentIsPresent() {
        ITransaction transaction = AppdynamicsAgent.startTransaction("checkout", null);
        assertNull(transaction.getUniqueIdentifier());
        assertNull(transaction.startExitCall("orders-db", "JDBC").getCorrelationHeader());
        assertSame(NoOpTransactionDelegate.NO_OP_TRANSACTION, AppdynamicsAgent.getTransaction());
        assertSame(NoOpTransactionDelegate.NO_OP_TRANSACTION, AppdynamicsAgent.getTransaction("id-1"));

        // These two calls have no assertion: the test only requires that they do not throw.
        AppdynamicsAgent.getMetricPublisher().reportSumMetric("Custom Metrics|orders", 1);
        AppdynamicsAgent.getEventPublisher().publishInfoEvent("order placed", Collections.emptyMap());
        assertFalse(AppdynamicsAgent.getEumDelegate().doInjectHeader());
        assertNull(AppdynamicsAgent.getEumDelegate().getHeader());
    }
}
