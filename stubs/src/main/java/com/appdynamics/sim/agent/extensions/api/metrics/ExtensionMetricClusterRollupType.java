// Stand-in for the maker's extension API library, which cannot be had: how a metric rolls up across machines.
package com.appdynamics.sim.agent.extensions.api.metrics;

public enum ExtensionMetricClusterRollupType {
    INDIVIDUAL,
    COLLECTIVE
}
