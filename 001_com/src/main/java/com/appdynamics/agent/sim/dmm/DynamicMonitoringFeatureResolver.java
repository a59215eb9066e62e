/*
 * Reports dynamic monitoring mode as allowed only when the enabled machine agent features include
 * both "sim" and "dmm"; "dmm" is not checked when "sim" is missing.
 */
package com.appdynamics.agent.sim.dmm;

import com.appdynamics.agent.sim.main.MachineAgentEnabledFeatures;
import com.google.inject.Inject;

public class DynamicMonitoringFeatureResolver {
   private final MachineAgentEnabledFeatures machineAgentEnabledFeatures;

   @Inject
   DynamicMonitoringFeatureResolver(MachineAgentEnabledFeatures machineAgentEnabledFeatures) {
      this.machineAgentEnabledFeatures = machineAgentEnabledFeatures;
   }

   public boolean isDmmAllowed() {
      return machineAgentEnabledFeatures.hasFeature("sim") &&
            machineAgentEnabledFeatures.hasFeature("dmm");
   }
}
