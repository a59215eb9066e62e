/*
 * Checks a response by pulling text through the extractor and testing it for a substring. The
 * failure message is built from the extractor's name and the expected value.
 */
package com.appdynamics.agent.sim.sam.validator.rules;

import com.appdynamics.agent.sim.sam.checker.HttpTargetCheckerResult;
import com.appdynamics.agent.sim.sam.validator.extractors.Extractor;

import lombok.NonNull;

/**
 * Passes when the extracted text contains the given value. A missing value always fails.
 */
public class ContainsRule implements Rule {

    private final String value;

    private final Extractor<String> extractor;

    public ContainsRule(@NonNull String value, @NonNull Extractor<String> extractor) {
        this.value = value;
        this.extractor = extractor;
    }

    @Override
    public boolean validate(final HttpTargetCheckerResult.ResponseResult responseResult) {
        String text = extractor.extract(responseResult);
        // The null check comes first because the extractor may yield no text. An empty value
        // matches any non-null text.
        return text != null && text.contains(value);
    }

    @Override
    public String getFailureMessage() {
        // For example, name "Body" and value "OK" give "Body does not contain OK.".
        return extractor.getName() + " does not contain " + value + ".";
    }
}
