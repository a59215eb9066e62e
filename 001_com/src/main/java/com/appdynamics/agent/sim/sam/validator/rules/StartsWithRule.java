/*
 * Checks a response by pulling text through the extractor and testing its prefix. The failure
 * message is built from the extractor's name and the expected prefix.
 */
package com.appdynamics.agent.sim.sam.validator.rules;

import com.appdynamics.agent.sim.sam.checker.HttpTargetCheckerResult;
import com.appdynamics.agent.sim.sam.validator.extractors.Extractor;

import lombok.NonNull;

/**
 * Passes when the extracted text starts with the given prefix. A missing value always fails.
 */
public class StartsWithRule implements Rule {

    private final String prefix;

    private final Extractor<String> extractor;

    public StartsWithRule(@NonNull String prefix, @NonNull Extractor<String> extractor) {
        this.prefix = prefix;
        this.extractor = extractor;
    }

    @Override
    public boolean validate(final HttpTargetCheckerResult.ResponseResult responseResult) {
        String text = extractor.extract(responseResult);
        // The null check guards against absent text. An empty prefix passes any non-null text, and
        // the comparison is case-sensitive.
        return text != null && text.startsWith(prefix);
    }

    @Override
    public String getFailureMessage() {
        return extractor.getName() + " does not start with " + prefix + ".";
    }
}
