package com.appdynamics.agent.sim.sam.validator.extractors;

import com.appdynamics.agent.sim.sam.checker.HttpTargetCheckerResult;

/**
 * Takes the value a rule checks out of a response.
 */
public interface Extractor<T> {

    T extract(HttpTargetCheckerResult.ResponseResult result);

    /**
     * The name of the value, used in failure messages.
     */
    String getName();
}
