/*
 * Holds one check result, its target, the state at that moment and the request string in final
 * fields. getValidationMessage prefixes the result's validation message with the quoted service
 * name.
 */
package com.appdynamics.agent.sim.sam.checker;

import com.appdynamics.sim.common.rest.sam.SamTargetHttpFullDto;
import com.appdynamics.sim.common.rest.sam.SamTargetStateDto;

import lombok.Data;

@Data
public class SamEventData {

    private final HttpTargetCheckerResult checkerResult;

    private final SamTargetHttpFullDto samTarget;

    private final SamTargetStateDto stateSnapshot;

    private final String requestString;

    public String getValidationMessage() {
        return "Monitored Service \"" + samTarget.getName() +
            "\" validation result - " + checkerResult.getValidationResult().getValidationMessage();
    }

}
