/*
 * Builds negated rules by mapping the DTO's operator to its inverse, building the inverse rule
 * with that operator's factory from the shared operator map, and wrapping the result in a NotRule.
 * For example, DOES_NOT_CONTAIN maps to CONTAINS, so ContainsRuleFactory builds the inner rule.
 */
package com.appdynamics.agent.sim.sam.validator.factory;

import com.appdynamics.agent.sim.sam.SamExtension;
import com.appdynamics.agent.sim.sam.validator.rules.NotRule;
import com.appdynamics.agent.sim.sam.validator.rules.Rule;
import com.appdynamics.sim.common.rest.sam.SamRuleOperatorDto;
import com.appdynamics.sim.common.rest.sam.SamValidationRuleDto;
import com.google.inject.Inject;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class NotRuleFactory implements RuleFactory {

    private final Map<SamRuleOperatorDto, RuleFactory> ruleFactoryMap;
    private final Map<SamRuleOperatorDto, SamRuleOperatorDto> inverseOperatorMap;

    @Inject
    NotRuleFactory(Map<SamRuleOperatorDto, RuleFactory> ruleFactoryMap,
                   @SamExtension Map<SamRuleOperatorDto, SamRuleOperatorDto> inverseOperatorMap) {
        this.ruleFactoryMap =  ruleFactoryMap;
        this.inverseOperatorMap = inverseOperatorMap;
    }

    @Override
    public Rule create(SamValidationRuleDto validationRuleDto) {
        SamRuleOperatorDto operator = validationRuleDto.getOperator();
        SamRuleOperatorDto inverseOperatorDto = inverseOperatorMap.get(operator);
        // An operator with no entry in the inverse table is rejected here before any factory
        // lookup.
        if (inverseOperatorDto == null) {
            throw new UnsupportedOperationException("Unable to create NotRule for " + operator +
                    " because inverse operator is not defined");
        }

        RuleFactory ruleFactory = ruleFactoryMap.get(inverseOperatorDto);

        // The inner factory gets the original DTO, negated operator included.
        Rule inverseRule = ruleFactory.create(validationRuleDto);
        return new NotRule(inverseRule);
    }
}
