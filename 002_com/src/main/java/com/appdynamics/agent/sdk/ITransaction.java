/*
 * Handle on one transaction: ending, ignoring or naming it, marking errors, starting and fetching
 * exit calls, marking handoffs, and ending or ignoring a segment.
 */
package com.appdynamics.agent.sdk;

import java.util.Map;

public interface ITransaction {

    void end();

    IExitCall startExitCall(String uniquePropertiesIdentifier, String type);

    IExitCall startExitCall(Map<String, String> uniquePropertiesIdentifier, String type);

    void markHandoff(Object commonObject);

    void markAsError(String errorMessage);

    void ignore();

    void setName(String transactionName);

    void endSegment();

    void ignoreSegment();

    IExitCall fetch(Object uniqueObject);

    String getUniqueIdentifier();
}
