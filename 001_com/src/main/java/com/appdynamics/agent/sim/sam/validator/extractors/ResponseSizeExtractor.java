/*
 * Supplies the response size as an Integer, bound to RESPONSE_SIZE, for equality and range rules;
 * getName gives the display label.
 */
package com.appdynamics.agent.sim.sam.validator.extractors;

import com.appdynamics.agent.sim.sam.checker.HttpTargetCheckerResult;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class ResponseSizeExtractor implements Extractor<Integer> {

    @Override
    public Integer extract(HttpTargetCheckerResult.ResponseResult result) {
        return result.getResponseSize();
    }

    @Override
    public String getName() {
        return "Response size";
    }
}
