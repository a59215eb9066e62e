/*
 * Builds one rule from a validation rule DTO; RuleModule binds one implementation per operator.
 */
package com.appdynamics.agent.sim.sam.validator.factory;

import com.appdynamics.agent.sim.sam.validator.rules.Rule;
import com.appdynamics.sim.common.rest.sam.SamValidationRuleDto;

public interface RuleFactory {

    Rule create(SamValidationRuleDto validationRuleDto);
}
