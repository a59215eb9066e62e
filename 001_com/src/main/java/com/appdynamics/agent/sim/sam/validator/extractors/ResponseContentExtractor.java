/*
 * Reads the response body as text for string rules, using an empty string when the body is absent;
 * getName gives the field's display label.
 */
package com.appdynamics.agent.sim.sam.validator.extractors;

import com.appdynamics.agent.sim.sam.checker.HttpTargetCheckerResult;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class ResponseContentExtractor implements Extractor<String> {

    @Override
    public String extract(HttpTargetCheckerResult.ResponseResult result) {
        return result.getResponseBody().or("");
    }

    @Override
    public String getName() {
        return "Response body";
    }
}
