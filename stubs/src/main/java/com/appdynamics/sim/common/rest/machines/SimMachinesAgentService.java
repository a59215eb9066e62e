// Stand-in for the maker's shared machine-monitoring library, which cannot be had: the controller service machine agents register through.
package com.appdynamics.sim.common.rest.machines;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public interface SimMachinesAgentService {
    @POST
    @Path("/machines/register")
    SimMachineFullDto registerMachine(SimMachineMinimalDto machine);
}
