// Stand-in for the maker's shared machine-monitoring library, which cannot be had: the controller service that takes a machine's metadata.
package com.appdynamics.sim.common.rest.metadata;

import com.appdynamics.sim.common.rest.machines.GenericConfig;
import com.appdynamics.sim.common.rest.machines.OperationResult;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public interface SimMetadataAgentService {
    @PUT
    @Path("/metadata/machines/{machineId}")
    OperationResult upsertMachineMetadata(@PathParam("machineId") long machineId, GenericConfig metadata);

    /**
     * The older endpoint, for controllers that lack the upsert.
     */
    @POST
    @Path("/machines/{machineId}/metadata")
    void updateMachineMetadata(@PathParam("machineId") long machineId, GenericConfig metadata);
}
