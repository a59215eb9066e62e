// Stand-in for the maker's REST framework library, which cannot be had: the retry policy of its REST clients.
package com.appdynamics.voltron.rest.client;

import feign.Retryer;

public final class VoltronRetryer {
    private VoltronRetryer() {
    }

    /**
     * Feign's default retryer: exponential backoff from the period up to the maximum period (both ms),
     * at most maxAttempts attempts per request.
     */
    public static Retryer createWithDefaultRetryer(Long period, Long maxPeriod, Integer maxAttempts) {
        return new Retryer.Default(period, maxPeriod, maxAttempts);
    }
}
