/*
 * Builds ordering rules (less than, greater than and their or-equal forms) for numeric fields by
 * turning each one into a bounded range. The field's extractor map picks the number type, Integer
 * first and then Long. createByOperator fills the open end of the range with that type's minimum
 * or maximum.
 */
package com.appdynamics.agent.sim.sam.validator.factory;

import com.appdynamics.agent.sim.sam.validator.RangeRuleData;
import com.appdynamics.agent.sim.sam.validator.extractors.Extractor;
import com.appdynamics.agent.sim.sam.validator.rules.RangeRule;
import com.appdynamics.agent.sim.sam.validator.rules.Rule;
import com.appdynamics.sim.common.rest.sam.SamRuleFieldDto;
import com.appdynamics.sim.common.rest.sam.SamRuleOperatorDto;
import com.appdynamics.sim.common.rest.sam.SamValidationRuleDto;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class RangeRuleFactory implements RuleFactory {

    private final Map<SamRuleFieldDto, Extractor<Integer>> intExtractorMap;
    private final Map<SamRuleFieldDto, Extractor<Long>> longExtractorMap;

    @Inject
    RangeRuleFactory(Map<SamRuleFieldDto, Extractor<Integer>> intExtractorMap,
                     Map<SamRuleFieldDto, Extractor<Long>> longExtractorMap) {
        this.intExtractorMap = intExtractorMap;
        this.longExtractorMap = longExtractorMap;
    }

    @Override
    public Rule create(SamValidationRuleDto validationRuleDto) {
        // The value is only used in the error message; the parsing below reads the DTO again.
        String value = validationRuleDto.getValue();
        Extractor<Integer> integerExtractor = intExtractorMap.get(validationRuleDto.getField());
        if (integerExtractor != null) {
            // Integer.valueOf throws NumberFormatException on non-numeric text; the int range's
            // extremes stand for the unbounded side.
            RangeRuleData<Integer> rangeRuleData = createByOperator(validationRuleDto.getOperator(),
                    Integer.valueOf(validationRuleDto.getValue()),
                    Integer.MIN_VALUE,
                    Integer.MAX_VALUE);
            return new RangeRule<>(rangeRuleData, integerExtractor);
        }

        Extractor<Long> longExtractor = longExtractorMap.get(validationRuleDto.getField());
        if (longExtractor != null) {
            // Same as above with Long bounds, for fields such as RESPONSE_TIME.
            RangeRuleData<Long> rangeRuleData = createByOperator(validationRuleDto.getOperator(),
                    Long.valueOf(validationRuleDto.getValue()),
                    Long.MIN_VALUE,
                    Long.MAX_VALUE);
            return new RangeRule<>(rangeRuleData, longExtractor);
        }

        // Reached for string fields such as RESPONSE_CONTENT, which have no numeric extractor.
        throw new UnsupportedOperationException(
                "The Validation Rule Value class type is not supported. Class: " + value.getClass());
    }

    /**
     * Maps an operator to range bounds and an inclusive flag, which is true only for the _EQ
     * forms. For example, GREATER_THAN with 500 and Integer bounds gives lower 500, upper
     * Integer.MAX_VALUE and flag false. LESS_THAN_EQ with 1000 and Long bounds gives lower
     * Long.MIN_VALUE, upper 1000 and flag true. Any other operator, such as EQUALS, throws
     * IllegalStateException.
     */
    @VisibleForTesting
    <T> RangeRuleData<T> createByOperator(SamRuleOperatorDto operator, T operatorValue, T minValue, T maxValue) {
        RangeRuleData<T> rangeRuleData;
        switch (operator) {
            case LESS_THAN_EQ:
                rangeRuleData = new RangeRuleData<>(minValue, operatorValue, true, operator);
                break;
            case LESS_THAN:
                rangeRuleData = new RangeRuleData<>(minValue, operatorValue, false, operator);
                break;
            case GREATER_THAN_EQ:
                rangeRuleData = new RangeRuleData<>(operatorValue, maxValue, true, operator);
                break;
            case GREATER_THAN:
                rangeRuleData = new RangeRuleData<>(operatorValue, maxValue, false, operator);
                break;
            default:
                throw new IllegalStateException("Unrecognized operator " + operator.name() + " for creating numeric "
                                                + "range rule");
        }
        return rangeRuleData;
    }
}
