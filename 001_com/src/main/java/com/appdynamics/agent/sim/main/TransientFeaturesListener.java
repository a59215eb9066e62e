/*
 * Forwards each transient-features update to the shared second-stage system. That system restarts
 * with its current features whenever the update's feature set is non-empty.
 */
package com.appdynamics.agent.sim.main;

import com.appdynamics.sim.common.biz.shared.machines.TransientFeatures;
import com.appdynamics.voltron.configuration.ConfigurationListener;
import com.google.inject.Inject;

class TransientFeaturesListener implements ConfigurationListener<TransientFeatures> {
    private final SecondStageSystem secondStageSystem;

    @Inject
    TransientFeaturesListener(SecondStageSystem secondStageSystem) {
        this.secondStageSystem = secondStageSystem;
    }

    @Override
    public void apply(String configName, TransientFeatures configuration) {
        secondStageSystem.apply(configuration);
    }
}
