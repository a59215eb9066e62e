/*
 * Gives other components a check of whether a named feature is in the second-stage system's
 * currently enabled feature set.
 */
package com.appdynamics.agent.sim.main;

import com.google.inject.Inject;

public class MachineAgentEnabledFeatures {
    private final SecondStageSystem secondStageSystem;

    @Inject
    MachineAgentEnabledFeatures(SecondStageSystem secondStageSystem) {
        this.secondStageSystem = secondStageSystem;
    }

    public boolean hasFeature(String feature) {
        return secondStageSystem.hasFeature(feature);
    }
}
