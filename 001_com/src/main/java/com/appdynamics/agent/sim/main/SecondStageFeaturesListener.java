/*
 * Receives updates of the features configuration and logs when the dynamic monitoring feature is
 * absent. It then passes the features on to the second-stage system, which restarts only if they
 * differ from its current set.
 */
package com.appdynamics.agent.sim.main;

import com.appdynamics.sim.common.biz.shared.machines.Features;
import com.appdynamics.voltron.configuration.ConfigurationListener;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;

import lombok.extern.slf4j.Slf4j;

@Slf4j
class SecondStageFeaturesListener implements ConfigurationListener<Features> {
    private final SecondStageSystem secondStageSystem;

    @Inject
    SecondStageFeaturesListener(SecondStageSystem secondStageSystem) {
        this.secondStageSystem = secondStageSystem;
    }

    @Override
    public void apply(String configName, Features configuration) {
        checkForInconsistentDmmConfig(configuration);
        secondStageSystem.apply(configuration);
    }

    @VisibleForTesting
    void checkForInconsistentDmmConfig(Features configuration) {
        // This check only logs; a missing "dmm" does not stop the update from being applied.
        if (!configuration.has("dmm")) {
            log.info("Dynamic monitoring feature is disabled in configuration, hence machine agent sends all metrics" +
                    " irrespective of the monitoring mode requested");
        }
    }
}
