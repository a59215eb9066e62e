/*
 * Inverts another response rule: validate returns the negation of the wrapped rule's result, and
 * the failure message wraps that rule's message in braces.
 */
package com.appdynamics.agent.sim.sam.validator.rules;

import com.appdynamics.agent.sim.sam.checker.HttpTargetCheckerResult;

import lombok.NonNull;

public class NotRule implements Rule {
    
    private final Rule inverse;
    
    public NotRule(@NonNull Rule inverse) {
        this.inverse = inverse;
    }
    
    @Override
    public boolean validate(final HttpTargetCheckerResult.ResponseResult responseResult) {
        return !inverse.validate(responseResult);
    }
    
    @Override
    public String getFailureMessage() {
        return "Failed to check the inverse of {"+inverse.getFailureMessage()+"}.";
    }
}
