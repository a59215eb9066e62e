/*
 * Supplies the HTTP status code as an Integer, bound to STATUS_CODE, for equality and range rules;
 * getName gives the display label.
 */
package com.appdynamics.agent.sim.sam.validator.extractors;

import com.appdynamics.agent.sim.sam.checker.HttpTargetCheckerResult;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class StatusCodeExtractor implements Extractor<Integer> {

    @Override
    public Integer extract(HttpTargetCheckerResult.ResponseResult result) {
        return result.getStatusCode();
    }

    @Override
    public String getName() {
        return "Response status code";
    }
}
