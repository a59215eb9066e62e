/*
 * Builds a StartsWithRule from the DTO's value and the string extractor bound to its field;
 * STARTS_WITH has no negated counterpart in RuleModule.
 */
package com.appdynamics.agent.sim.sam.validator.factory;

import com.appdynamics.agent.sim.sam.validator.extractors.Extractor;
import com.appdynamics.agent.sim.sam.validator.rules.Rule;
import com.appdynamics.agent.sim.sam.validator.rules.StartsWithRule;
import com.appdynamics.sim.common.rest.sam.SamRuleFieldDto;
import com.appdynamics.sim.common.rest.sam.SamValidationRuleDto;
import com.google.inject.Inject;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class StartsWithRuleFactory implements RuleFactory {

    private final Map<SamRuleFieldDto, Extractor<String>> stringExtractorMap;

    @Inject
    StartsWithRuleFactory(Map<SamRuleFieldDto, Extractor<String>> stringExtractorMap) {
        this.stringExtractorMap = stringExtractorMap;
    }

    @Override
    public Rule create(SamValidationRuleDto validationRuleDto) {

        // The prefix is passed as given, with no lowercasing.
        String value = validationRuleDto.getValue();

        // Only string fields such as RESPONSE_CONTENT have an extractor here; a numeric field like
        // RESPONSE_SIZE gets UnsupportedOperationException.
        Extractor<String> stringExtractor = stringExtractorMap.get(validationRuleDto.getField());
        if (stringExtractor != null) {
            return new StartsWithRule(value, stringExtractor);
        } else {
            throw new UnsupportedOperationException(
                    "The Validation Rule Value class type is not supported. Class: " + value.getClass());
        }
    }
}
