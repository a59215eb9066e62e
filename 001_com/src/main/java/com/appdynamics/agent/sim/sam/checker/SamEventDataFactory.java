/*
 * Builds SamEventData from a check result, its target, a state snapshot and the request string.
 * HttpTargetCheckerTask calls it once per run, after evaluating state.
 */
package com.appdynamics.agent.sim.sam.checker;

import com.appdynamics.sim.common.rest.sam.SamTargetHttpFullDto;
import com.appdynamics.sim.common.rest.sam.SamTargetStateDto;

public class SamEventDataFactory {

    public SamEventData create(final HttpTargetCheckerResult checkerResult,
                               final SamTargetHttpFullDto samTargetHttpFullDto,
                               final SamTargetStateDto stateSnapshot,
                               final String requestString) {
        return new SamEventData(checkerResult, samTargetHttpFullDto, stateSnapshot, requestString);
    }
}
