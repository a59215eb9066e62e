/*
 * Queries the Docker Engine API over a unix socket and turns each JSON reply into a DTO. Each
 * public method picks an endpoint template, optionally fills placeholders such as {containerId}
 * from a one-entry map, and passes it to getResponse. getResponse sends a GET through the shared
 * UnixSocketHttpUtils and deserializes the body with the ObjectMapper into the requested type. An
 * absent reply and unparseable JSON both surface as WebServiceException.
 */
package com.appdynamics.agent.sim.docker;

import com.appdynamics.agent.sim.docker.model.ContainerDto;
import com.appdynamics.agent.sim.docker.model.ContainerProcessDto;
import com.appdynamics.agent.sim.docker.model.ContainerPropertiesDto;
import com.appdynamics.agent.sim.docker.model.ContainerPropertiesMinimalDto;
import com.appdynamics.agent.sim.docker.model.DockerApiContainerMetricsRawData;
import com.appdynamics.agent.sim.docker.model.ImagePropertiesDto;
import com.appdynamics.agent.sim.docker.model.ServerDto;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.ws.rs.PathParam;
import javax.xml.ws.WebServiceException;

import lombok.Builder;
import lombok.extern.slf4j.Slf4j;

/**
 * Lombok's builder is the only construction path shown; a collaborator left unset stays null and
 * fails on the first request.
 */
@Builder
@Slf4j
class UnixSocketDockerService implements DockerService {

    private final ObjectMapper objectMapper;
    private final UnixSocketHttpUtils unixSocketHttpUtils;

    @Override
    public ServerDto getServerInfo() {
        // /info has no placeholders, so absent skips the substitution step.
        return getResponse("/info", Optional.<Map<String, String>>absent(), ServerDto.class);
    }

    @Override
    public List<ContainerDto> getContainers() {
        // The endpoint returns a JSON array, so it is read as an array type and then copied into
        // an immutable list.
        ContainerDto[] containerDtos = getResponse("/containers/json", Optional.<Map<String, String>>absent(),
                ContainerDto[].class);
        return ImmutableList.copyOf(containerDtos);
    }

    @Override
    public ContainerProcessDto getProcessesForContainer(String containerId) {
        Map<String, String> paramsMap = ImmutableMap.of("{containerId}", containerId);
        // The ps_args query is already percent-encoded: %20 is a space and %25 a literal percent
        // sign, giving ps options such as -o %mem -o %cpu. Only {containerId} is replaced; the
        // encoded text passes through untouched.
        return getResponse("/containers/{containerId}/top?ps_args=-eww%20-o%20comm%20-o%20euser:30"
                + "%20-o%20egroup:30%20-o%20ruser:30%20-o%20rgroup:30%20-o%20pid%20"
                + "-o%20%25mem%20-o%20%25cpu%20-o%20cputime%20-o%20etime%20-o%20nice%20-o%20maj_flt%20-o%20min_flt"
                + "%20-o%20nlwp%20-o%20pgid%20-o%20ppid%20-o%20rss%20-o%20stat%20-o%20vsize%20-o%20args",
                Optional.of(paramsMap), ContainerProcessDto.class);
    }

    @Override
    public DockerApiContainerMetricsRawData getContainerMetricsRawData(String containerId) {
        Map<String, String> paramsMap = ImmutableMap.of("{containerId}", containerId);
        // stream=false asks Docker for one stats sample rather than a continuous stream, which
        // matters because the reply is read until end of stream.
        return getResponse("/containers/{containerId}/stats?stream=false", Optional.of(paramsMap),
                DockerApiContainerMetricsRawData.class);
    }

    @Override
    public ContainerPropertiesDto getContainerProperties(String containerId) {
        Map<String, String> paramsMap = ImmutableMap.of("{containerId}", containerId);
        return getResponse("/containers/{containerId}/json", Optional.of(paramsMap), ContainerPropertiesDto.class);
    }

    @Override
    public ContainerPropertiesMinimalDto getContainerPropertiesMinimal(String containerId) {
        Map<String, String> paramsMap = ImmutableMap.of("{containerId}", containerId);
        // Same endpoint as getContainerProperties, deserialized into a smaller DTO type.
        return getResponse("/containers/{containerId}/json", Optional.of(paramsMap), ContainerPropertiesMinimalDto.class);
    }

    @Override
    public ImagePropertiesDto getImageProperties(@PathParam("imageName") String imageName) {
        Map<String, String> paramsMap = ImmutableMap.of("{imageName}", imageName);
        // imageName is substituted into the path exactly as given.
        return getResponse("/images/{imageName}/json", Optional.of(paramsMap), ImagePropertiesDto.class);
    }

    @VisibleForTesting
    String getPathWithParamValuesFilled(String basePathUrl, Map<String, String> paramsMap) {
        String pathUrl = basePathUrl;
        for (Map.Entry<String, String> paramsEntry : paramsMap.entrySet()) {
            pathUrl = pathUrl.replace(paramsEntry.getKey(), paramsEntry.getValue());
        }
        return pathUrl;
    }

    /**
     * Shared by all endpoint methods; the failure message names the template path, not the filled
     * one.
     */
    private <T> T getResponse(String basePathUrl, Optional<Map<String, String>> paramsMap, Class<T> type) {
        String pathUrl;
        if (paramsMap.isPresent()) {
            pathUrl = getPathWithParamValuesFilled(basePathUrl, paramsMap.get());
        } else {
            pathUrl = basePathUrl;
        }
        Optional<String> response = this.unixSocketHttpUtils.getResponseForRequestedUrl("GET", pathUrl);
        if (response.isPresent()) {
            return createDtoFromResponse(response.get(), type);
        }
        // Absent means the socket gave no data or a reply with no '{' or '['; throwing here keeps
        // callers from receiving an empty result.
        throw new WebServiceException("Could not retrieve response from Docker API " + basePathUrl + ".'");
    }

    private <T> T createDtoFromResponse(String response, Class<T> type) {
        try {
            // getBytes() encodes with the platform default charset. Any Jackson read or mapping
            // failure is rethrown as WebServiceException naming the target type.
            return objectMapper.readValue(response.getBytes(), type);
        } catch (IOException e) {
            String message = "Failed to translate the response from the Docker API call to " + type.getName()
                    + ".  The reported error is: " + e;
            throw new WebServiceException(message);
        }
    }
}
