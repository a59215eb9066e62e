// Stand-in for the maker's shared machine-monitoring library, which cannot be had: the part of a response a validation rule looks at.
package com.appdynamics.sim.common.rest.sam;

public enum SamRuleFieldDto {
    RESPONSE_CONTENT,
    RESPONSE_SIZE,
    RESPONSE_TIME,
    STATUS_CODE
}
