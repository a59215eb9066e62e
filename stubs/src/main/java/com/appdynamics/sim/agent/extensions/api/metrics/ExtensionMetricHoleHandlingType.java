// Stand-in for the maker's extension API library, which cannot be had: how gaps in a metric's values are treated.
package com.appdynamics.sim.agent.extensions.api.metrics;

public enum ExtensionMetricHoleHandlingType {
    REGULAR_COUNTER
}
