// Stand-in for the maker's shared machine-monitoring library, which cannot be had: the controller service that hands out service-availability targets and takes their states.
package com.appdynamics.sim.common.rest.sam;

import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public interface SamTargetsAgentService {
    @GET
    @Path("/sam/targets")
    SamTargetsDto getSamTargetsOfMachine(@QueryParam("hostId") String hostId,
                                         @QueryParam("configSignature") String configSignature);

    @POST
    @Path("/sam/states")
    void updateState(@QueryParam("hostId") String hostId, Map<Long, SamTargetStateDto> states);
}
