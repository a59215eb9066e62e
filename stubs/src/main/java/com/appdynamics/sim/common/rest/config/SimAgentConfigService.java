// Stand-in for the maker's shared machine-monitoring library, which cannot be had: the controller service that exchanges an agent's config for a machine.
package com.appdynamics.sim.common.rest.config;

import com.appdynamics.sim.common.rest.machines.GenericConfig;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public interface SimAgentConfigService {
    @POST
    @Path("/machines/{simMachineId}/agentconfig")
    GenericConfig updateConfig(@PathParam("simMachineId") long simMachineId, GenericConfig config);
}
