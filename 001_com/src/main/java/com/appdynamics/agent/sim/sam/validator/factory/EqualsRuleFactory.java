/*
 * Builds an equality rule as a RangeRule whose lower and upper bounds are the same parsed value,
 * with the inclusive flag set. The field decides the value type. String fields are checked first,
 * then Integer, then Long, and the first extractor map that holds the field wins. NOT_EQUALS
 * reaches here through NotRuleFactory, with its own operator still in the DTO.
 */
package com.appdynamics.agent.sim.sam.validator.factory;

import com.appdynamics.agent.sim.sam.checker.HttpTargetCheckerResult;
import com.appdynamics.agent.sim.sam.validator.extractors.Extractor;
import com.appdynamics.agent.sim.sam.validator.rules.RangeRule;
import com.appdynamics.agent.sim.sam.validator.rules.Rule;
import com.appdynamics.sim.common.rest.sam.SamRuleFieldDto;
import com.appdynamics.sim.common.rest.sam.SamRuleOperatorDto;
import com.appdynamics.sim.common.rest.sam.SamValidationRuleDto;
import com.google.inject.Inject;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class EqualsRuleFactory implements RuleFactory {

    /**
     * Extractor maps keyed by field, one per value type, as bound in RuleModule.
     */
    private final Map<SamRuleFieldDto, Extractor<Integer>> intExtractorMap;
    private final Map<SamRuleFieldDto, Extractor<String>> stringExtractorMap;
    private final Map<SamRuleFieldDto, Extractor<Long>> longExtractorMap;

    @Inject
    EqualsRuleFactory(Map<SamRuleFieldDto, Extractor<Integer>> intExtractorMap,
                      Map<SamRuleFieldDto, Extractor<String>> stringExtractorMap,
                      Map<SamRuleFieldDto, Extractor<Long>> longExtractorMap) {
        this.intExtractorMap = intExtractorMap;
        this.stringExtractorMap = stringExtractorMap;
        this.longExtractorMap = longExtractorMap;
    }


    @Override
    public Rule create(SamValidationRuleDto validationRuleDto) {

        String value = validationRuleDto.getValue();
        // The operator is handed to RangeRule as is, so it may be EQUALS or, via NotRuleFactory,
        // NOT_EQUALS.
        SamRuleOperatorDto operatorDto = validationRuleDto.getOperator();

        // String fields are tried first. Both bounds get the lowercased value, and so does the
        // extracted text, so the comparison ignores case.
        Extractor<String> stringExtractor = stringExtractorMap.get(validationRuleDto.getField());
        if (stringExtractor != null) {
            return new RangeRule<>(value.toLowerCase(), value.toLowerCase(), true, lowerCased(stringExtractor), operatorDto);
        }

        Extractor<Integer> integerExtractor = intExtractorMap.get(validationRuleDto.getField());
        if (integerExtractor != null) {
            // Integer.valueOf throws NumberFormatException for a non-numeric value such as "abc"
            // or one outside the int range such as "3000000000".
            return new RangeRule<>(Integer.valueOf(value), Integer.valueOf(value), true, integerExtractor, operatorDto);
        }

        Extractor<Long> longExtractor = longExtractorMap.get(validationRuleDto.getField());
        if (longExtractor != null) {
            // Long fields such as RESPONSE_TIME accept values beyond the int range.
            return new RangeRule<>(Long.valueOf(value), Long.valueOf(value), true, longExtractor, operatorDto);
        }

        throw new UnsupportedOperationException(
                "The Validation Rule Value class type is not supported. Class: " + value.getClass());

    }

    /**
     * Wraps an extractor so its text comes back lowercased, passing null through and keeping the
     * wrapped extractor's name.
     */
    private static Extractor<String> lowerCased(final Extractor<String> extractor) {
        return new Extractor<String>() {
            @Override
            public String extract(HttpTargetCheckerResult.ResponseResult result) {
                String text = extractor.extract(result);
                return text == null ? null : text.toLowerCase();
            }

            @Override
            public String getName() {
                return extractor.getName();
            }
        };
    }
}
