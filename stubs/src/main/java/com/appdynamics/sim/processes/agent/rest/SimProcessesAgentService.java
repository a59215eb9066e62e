// Stand-in for the maker's process-monitoring library, which cannot be had: the controller service that takes the processes seen on a host.
package com.appdynamics.sim.processes.agent.rest;

import com.appdynamics.sim.controller.rest.processes.SimProcessObservationDto;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public interface SimProcessesAgentService {
    @POST
    @Path("/processes")
    void updateProcessMetadata(@QueryParam("hostId") String hostId, List<SimProcessObservationDto> processes);
}
