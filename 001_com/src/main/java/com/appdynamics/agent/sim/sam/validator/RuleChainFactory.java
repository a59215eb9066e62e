/*
 * Contract for turning a list of validation rule DTOs into a list of executable rules.
 */
package com.appdynamics.agent.sim.sam.validator;

import com.appdynamics.agent.sim.sam.validator.rules.Rule;
import com.appdynamics.sim.common.rest.sam.SamValidationRuleDto;

import java.util.List;

public interface RuleChainFactory {

    List<Rule> makeRulesFrom(List<SamValidationRuleDto> validationRuleList);
}
