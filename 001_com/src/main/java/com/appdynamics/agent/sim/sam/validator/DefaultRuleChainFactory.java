/*
 * Turns a list of validation rule DTOs into executable rules. It looks up each DTO's operator in
 * an injected operator-to-factory map and lets that factory build the rule. The result keeps the
 * input order, with one rule per DTO, and an empty input gives an empty list.
 */
package com.appdynamics.agent.sim.sam.validator;

import com.appdynamics.agent.sim.sam.validator.factory.RuleFactory;
import com.appdynamics.agent.sim.sam.validator.rules.Rule;
import com.appdynamics.sim.common.rest.sam.SamRuleOperatorDto;
import com.appdynamics.sim.common.rest.sam.SamValidationRuleDto;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class DefaultRuleChainFactory implements RuleChainFactory {

    private final Map<SamRuleOperatorDto, RuleFactory> ruleFactoryMap;

    @Inject
    DefaultRuleChainFactory(Map<SamRuleOperatorDto, RuleFactory> ruleFactoryMap) {
        this.ruleFactoryMap = ruleFactoryMap;
    }

    @Override
    public List<Rule> makeRulesFrom(List<SamValidationRuleDto> validationRules) {
        List<Rule> ruleList = new ArrayList<Rule>(validationRules.size());
        for (SamValidationRuleDto validationRule : validationRules) {
            RuleFactory ruleFactory = ruleFactoryMap.get(validationRule.getOperator());
            if (ruleFactory == null) {
                // One unmapped operator aborts the whole call, so callers never get a partial
                // chain.
                throw new IllegalArgumentException("Unable to create the rule for : " + validationRule.getOperator());
            } else {
                ruleList.add(ruleFactory.create(validationRule));
            }
        }

        return ruleList;
    }
}
