/*
 * Jackson maps a Docker container description onto its id and its config hostname, ignoring all
 * other properties at both levels.
 */
package com.appdynamics.agent.sim.docker.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;

/*
 * Contains just a selection of the container properties returned by Docker.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContainerPropertiesMinimalDto {
    @JsonProperty("Id") @NonNull private String containerId;
    @JsonProperty("Config") private Config config;

    @JsonIgnoreProperties(ignoreUnknown = true)
    @Data
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor(access = AccessLevel.PROTECTED)
    public static class Config {
        @JsonProperty("Hostname") private String hostName;
    }
}
