// Stand-in for the maker's extension API library, which cannot be had: a metric could not be registered.
package com.appdynamics.sim.agent.extensions.api.metrics;

public class MetricRegistrationException extends Exception {
    public MetricRegistrationException(String message, Throwable cause) {
        super(message, cause);
    }
}
