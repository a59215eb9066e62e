// Stand-in for the maker's extension API library, which cannot be had: how a metric rolls up over time.
package com.appdynamics.sim.agent.extensions.api.metrics;

public enum ExtensionMetricTimeRollupType {
    AVERAGE,
    SUM
}
