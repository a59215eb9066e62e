/*
 * HTTP client contract for the Docker engine API. JAX-RS annotations map each method to a GET on a
 * path template from DockerServiceConstants, with the JSON reply mapped to a DTO. Instances come
 * from the Supplier<DockerService> bound in DockerBootstrapModule, and
 * DockerEngineAccessibilitySupplier uses getServerInfo as its reachability probe. Every @PathParam
 * fills the {containerId} or {imageName} placeholder inside its template.
 */
package com.appdynamics.agent.sim.docker;

import static com.appdynamics.agent.sim.docker.DockerServiceConstants.CONTAINERS_URL;
import static com.appdynamics.agent.sim.docker.DockerServiceConstants.CONTAINER_IMAGE_URL;
import static com.appdynamics.agent.sim.docker.DockerServiceConstants.CONTAINER_PROPERTIES_URL;
import static com.appdynamics.agent.sim.docker.DockerServiceConstants.CONTAINER_STATS_URL;
import static com.appdynamics.agent.sim.docker.DockerServiceConstants.PROCESSES_FOR_CONTAINER_URL;
import static com.appdynamics.agent.sim.docker.DockerServiceConstants.SERVER_INFO_URL;
import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

import com.appdynamics.agent.sim.docker.model.ContainerDto;
import com.appdynamics.agent.sim.docker.model.ContainerProcessDto;
import com.appdynamics.agent.sim.docker.model.ContainerPropertiesDto;
import com.appdynamics.agent.sim.docker.model.ContainerPropertiesMinimalDto;
import com.appdynamics.agent.sim.docker.model.DockerApiContainerMetricsRawData;
import com.appdynamics.agent.sim.docker.model.ImagePropertiesDto;
import com.appdynamics.agent.sim.docker.model.ServerDto;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

public interface DockerService {

    @Path(SERVER_INFO_URL)
    @GET
    @Produces(APPLICATION_JSON)
    ServerDto getServerInfo();

    @Path(CONTAINERS_URL)
    @GET
    @Produces(APPLICATION_JSON)
    List<ContainerDto> getContainers();

    /**
     * Calls the engine's top endpoint; the ps columns in the reply are fixed by the ps_args built
     * into PROCESSES_FOR_CONTAINER_URL.
     */
    @Path(PROCESSES_FOR_CONTAINER_URL)
    @GET
    @Produces(APPLICATION_JSON)
    ContainerProcessDto getProcessesForContainer(@PathParam("containerId") String containerId);

    @Path(CONTAINER_STATS_URL)
    @GET
    @Produces(APPLICATION_JSON)
    DockerApiContainerMetricsRawData getContainerMetricsRawData(@PathParam("containerId") String containerId);

    @Path(CONTAINER_PROPERTIES_URL)
    @GET
    @Produces(APPLICATION_JSON)
    ContainerPropertiesDto getContainerProperties(@PathParam("containerId") String containerId);

    /**
     * Same endpoint as getContainerProperties, mapped to a smaller DTO.
     */
    @Path(CONTAINER_PROPERTIES_URL)
    @GET
    @Produces(APPLICATION_JSON)
    ContainerPropertiesMinimalDto getContainerPropertiesMinimal(@PathParam("containerId") String containerId);

    /**
     * The Java parameter is called imageId, but its string fills the {imageName} placeholder as
     * given.
     */
    @Path(CONTAINER_IMAGE_URL)
    @GET
    @Produces(APPLICATION_JSON)
    ImagePropertiesDto getImageProperties(@PathParam("imageName") String imageId);
}
