// Stand-in for the maker's shared machine-monitoring library, which cannot be had: how a validation rule compares a response field with its value.
package com.appdynamics.sim.common.rest.sam;

public enum SamRuleOperatorDto {
    EQUALS,
    NOT_EQUALS,
    LESS_THAN,
    LESS_THAN_EQ,
    GREATER_THAN,
    GREATER_THAN_EQ,
    REGEX,
    INVERSE_REGEX,
    CONTAINS,
    DOES_NOT_CONTAIN,
    STARTS_WITH
}
