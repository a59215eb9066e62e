// Stand-in for the maker's shared machine-monitoring library, which cannot be had: the monitoring modes, each with its category number.
package com.appdynamics.sim.common.rest.dmm;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum DynamicMonitoringModeAgent {
    KPI(1),
    DIAGNOSTIC(2),
    ADVANCED_DIAGNOSTIC(3);

    private final int modeValue;
}
