/*
 * Builds a RegexRule from the DTO's value and the string extractor bound to its field, serving
 * REGEX directly and INVERSE_REGEX through NotRuleFactory.
 */
package com.appdynamics.agent.sim.sam.validator.factory;

import com.appdynamics.agent.sim.sam.validator.extractors.Extractor;
import com.appdynamics.agent.sim.sam.validator.rules.RegexRule;
import com.appdynamics.agent.sim.sam.validator.rules.Rule;
import com.appdynamics.sim.common.rest.sam.SamRuleFieldDto;
import com.appdynamics.sim.common.rest.sam.SamValidationRuleDto;
import com.google.inject.Inject;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class RegexRuleFactory implements RuleFactory {

    private final Map<SamRuleFieldDto, Extractor<String>> stringExtractorMap;

    @Inject
    RegexRuleFactory(Map<SamRuleFieldDto, Extractor<String>> stringExtractorMap) {
        this.stringExtractorMap = stringExtractorMap;
    }

    @Override
    public Rule create(SamValidationRuleDto validationRuleDto) {
        // The value is handed over as the pattern text, unchanged.
        String value = validationRuleDto.getValue();
        // Only string fields (RESPONSE_CONTENT in RuleModule) have an extractor here; any other
        // field gets UnsupportedOperationException.
        Extractor<String> stringExtractor = stringExtractorMap.get(validationRuleDto.getField());
        if (stringExtractor != null) {
            return new RegexRule(value, stringExtractor);
        } else {
            throw new UnsupportedOperationException(
                    "The Validation Rule Value class type is not supported. Class: " + value.getClass());

        }
    }
}
