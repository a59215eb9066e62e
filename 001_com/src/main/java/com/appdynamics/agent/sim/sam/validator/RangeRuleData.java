package com.appdynamics.agent.sim.sam.validator;

import com.appdynamics.sim.common.rest.sam.SamRuleOperatorDto;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The bounds of a range rule and the operator it was made from.
 */
@Getter
@AllArgsConstructor
public class RangeRuleData<T> {

    private final T minValue;

    private final T maxValue;

    private final boolean inclusive;

    private final SamRuleOperatorDto operator;
}
