/*
 * Supplies the response time as a Long, bound to RESPONSE_TIME, for equality and range rules;
 * getName gives the display label.
 */
package com.appdynamics.agent.sim.sam.validator.extractors;

import com.appdynamics.agent.sim.sam.checker.HttpTargetCheckerResult;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class ResponseTimeExtractor implements Extractor<Long> {

    @Override
    public Long extract(HttpTargetCheckerResult.ResponseResult result) {
        return result.getResponseTime();
    }

    @Override
    public String getName() {
        return "Response time";
    }
}
