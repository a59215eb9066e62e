package com.appdynamics.agent.sim.sam.validator.rules;

import com.appdynamics.agent.sim.sam.checker.HttpTargetCheckerResult;

/**
 * One validation rule of a monitored service.
 */
public interface Rule {

    boolean validate(HttpTargetCheckerResult.ResponseResult responseResult);

    String getFailureMessage();
}
