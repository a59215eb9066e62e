/*
 * Registers the agent-side REST service interfaces for the named controller client, all of them
 * served under the "/sim" path prefix.
 */
package com.appdynamics.agent.sim.client;

import com.appdynamics.sim.common.rest.config.SimAgentConfigService;
import com.appdynamics.sim.common.rest.machines.SimMachinesAgentService;
import com.appdynamics.sim.common.rest.metadata.SimMetadataAgentService;
import com.appdynamics.sim.common.rest.sam.SamTargetsAgentService;
import com.appdynamics.sim.processes.agent.rest.SimProcessesAgentService;
import com.appdynamics.voltron.rest.client.FeignClientServicesModule;

class ControllerClientServicesModule extends FeignClientServicesModule {
    public ControllerClientServicesModule(String clientName) {
        super(clientName);
    }

    @Override
    protected void configureServices() {
        // Every service shares the same prefix, so the paths within each interface are resolved
        // relative to "/sim".
        serve(SimMachinesAgentService.class).fromPath("/sim");
        serve(SimProcessesAgentService.class).fromPath("/sim");
        serve(SamTargetsAgentService.class).fromPath("/sim");
        serve(SimAgentConfigService.class).fromPath("/sim");
        serve(SimMetadataAgentService.class).fromPath("/sim");
    }
}
