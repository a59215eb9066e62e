// Stand-in for the maker's shared machine-monitoring library, which cannot be had: the health state of a monitored service.
package com.appdynamics.sim.common.rest.sam;

public enum SamTargetStateDto {
    NORMAL,
    WARNING,
    CRITICAL
}
