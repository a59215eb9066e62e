/*
 * Checks a response by pulling text through the extractor and searching it with a regular
 * expression compiled at construction. The failure message shows the source pattern.
 */
package com.appdynamics.agent.sim.sam.validator.rules;

import com.appdynamics.agent.sim.sam.checker.HttpTargetCheckerResult;
import com.appdynamics.agent.sim.sam.validator.extractors.Extractor;

import java.util.regex.Pattern;

import lombok.NonNull;

/**
 * Passes when the pattern is found in the extracted text. A missing value always fails.
 */
public class RegexRule implements Rule {

    private final Pattern pattern;

    private final Extractor<String> extractor;

    public RegexRule(@NonNull String regex, @NonNull Extractor<String> extractor) {
        // Compiled once here, so an invalid pattern throws PatternSyntaxException when the rule is
        // built, not on each validation.
        this.pattern = Pattern.compile(regex);
        this.extractor = extractor;
    }

    @Override
    public boolean validate(final HttpTargetCheckerResult.ResponseResult responseResult) {
        String text = extractor.extract(responseResult);
        // find matches anywhere in the text, so "ok" passes "status: ok". Anchor the pattern with
        // ^ and $ to require a whole-text match.
        return text != null && pattern.matcher(text).find();
    }

    @Override
    public String getFailureMessage() {
        return extractor.getName() + " does not match " + pattern.pattern() + ".";
    }
}
