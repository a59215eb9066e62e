/*
 * Checks a value taken from an HTTP response result by an extractor against a range from minVal to
 * maxVal, open or closed at both ends. validate does the comparison. getFailureMessage builds its
 * text from the extractor's name and the stored operator, not from the bound the value actually
 * crossed. Both constructors set the same five fields, but only the first checks that minVal does
 * not exceed maxVal.
 */
package com.appdynamics.agent.sim.sam.validator.rules;

import com.appdynamics.agent.sim.sam.checker.HttpTargetCheckerResult;
import com.appdynamics.agent.sim.sam.validator.RangeRuleData;
import com.appdynamics.agent.sim.sam.validator.extractors.Extractor;
import com.appdynamics.sim.common.rest.sam.SamRuleOperatorDto;
import com.google.common.annotations.VisibleForTesting;

import lombok.NonNull;

public class RangeRule<T extends Comparable<? super T>> implements Rule {
    
    private static final String IS_GREATER_THAN = " is greater than ";
    
    private static final String IS_LESS_THAN = " is less than ";
    
    private static final String IS_NOT_EQUAL_TO = " is not equal to ";
    
    private static final String OR_EQUAL_TO = "or equal to ";
    
    private final T minVal;
    
    private final T maxVal;
    
    private final boolean inclusive;
    
    private final Extractor<? extends T> extractor;
    
    /**
     * The operator only picks the failure wording; the range check never reads it.
     */
    private final SamRuleOperatorDto operator;
    
    public RangeRule(@NonNull T minVal, @NonNull T maxVal, boolean inclusive, Extractor<T> extractor, SamRuleOperatorDto operator) {
        // Equal bounds pass this check, so a single-value range is allowed; only a minimum above
        // the maximum is rejected.
        if (minVal.compareTo(maxVal) > 0) {
            throw new IllegalArgumentException("Service Availability Monitor: Cannot create RangeValidator, illogical range.");
        }
        this.minVal = minVal;
        this.maxVal = maxVal;
        this.inclusive = inclusive;
        this.extractor = extractor;
        this.operator = operator;
    }
    
    /**
     * The bounds are copied from the data object as given, with no ordering or null check.
     */
    public RangeRule(RangeRuleData<T> rangeRuleData, Extractor<T> extractor) {
        this.minVal = rangeRuleData.getMinValue();
        this.maxVal = rangeRuleData.getMaxValue();
        this.inclusive = rangeRuleData.isInclusive();
        this.extractor = extractor;
        this.operator = rangeRuleData.getOperator();
    }
    
    @Override
    public boolean validate(final HttpTargetCheckerResult.ResponseResult responseResult) {
        T value = extractor.extract(responseResult);
        // A null extraction fails validation here instead of reaching compareTo, where it would
        // throw.
        if (value == null) {
            return false;
        }
        boolean resultCheck = false;
        // Example with bounds 200 and 299: a value of 299 passes when inclusive but fails when
        // exclusive, while 250 passes either way.
        if (inclusive) {
            // value is less than or equal to max value
            // AND
            // value is greater than or equal to min value
            if (value.compareTo(maxVal) <= 0 && value.compareTo(minVal) >= 0) {
                resultCheck = true;
            }
        } else {
            // value is less than max value
            // AND
            // value is greater than min value
            if (value.compareTo(maxVal) < 0 && value.compareTo(minVal) > 0) {
                resultCheck = true;
            }
        }
        return resultCheck;
    }
    
    @Override
    public String getFailureMessage() {
        StringBuilder failureMessage = new StringBuilder(extractor.getName());
        failureMessage.append(constructFailureMessage(operator, minVal, maxVal));
        return failureMessage.toString();
    }
    
    @VisibleForTesting
    String constructFailureMessage(SamRuleOperatorDto operatorDto, T minVal, T maxVal) {
        StringBuilder messageBuilder = new StringBuilder();
        T val;  
        // A null operator makes the switch throw NullPointerException before any case runs. An
        // operator outside the six handled here reaches the default and throws
        // IllegalStateException.
        switch (operatorDto) {
        case GREATER_THAN:
            messageBuilder.append(IS_LESS_THAN)
                          .append(OR_EQUAL_TO);
            val = minVal;
            break;
        case GREATER_THAN_EQ:
            messageBuilder.append(IS_LESS_THAN);
            val = minVal;
            break;
        case LESS_THAN:
            messageBuilder.append(IS_GREATER_THAN)
                          .append(OR_EQUAL_TO);
            val = maxVal;
            break;
        case LESS_THAN_EQ:
            messageBuilder.append(IS_GREATER_THAN);
            val = maxVal;
            break;
        case EQUALS: 
            // fall-through
            case NOT_EQUALS:
                messageBuilder.append(IS_NOT_EQUAL_TO);
                val = minVal;
                break;
        default:
                throw new IllegalStateException("Unrecognized operator " + operatorDto.name() + " for constructing failure message");
        }
        messageBuilder.append(val).append('.');
        return messageBuilder.toString();
    }
    
}
