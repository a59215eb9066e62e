/*
 * Maps the Docker inspect response onto a container, its runtime state and its creation config.
 * Every level ignores unknown keys, so only the listed fields are read.
 */
package com.appdynamics.agent.sim.docker.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/*
 * The container properties returned by Docker's container inspection.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContainerPropertiesDto {
    @JsonProperty("Id") private String containerId;
    @JsonProperty("Name") private String name;
    @JsonProperty("Created") private String created;
    /**
     * At the top level of inspect, Image is the image ID. Config.image holds the name the
     * container was created with.
     */
    @JsonProperty("Image") private String imageId;
    @JsonProperty("State") private State state;
    @JsonProperty("Config") private Config config;

    /**
     * JsonIgnoreProperties is not carried over to nested classes, so each nested class repeats it.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class State {
        @JsonProperty("Status") private String status;
        /**
         * Primitives mean a missing Running reads as false and a missing Pid as 0.
         */
        @JsonProperty("Running") private boolean running;
        @JsonProperty("Pid") private long pid;
        @JsonProperty("StartedAt") private String startedAt;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Config {
        @JsonProperty("Hostname") private String hostName;
        @JsonProperty("Image") private String image;
        /**
         * Each entry is a single KEY=value string as Docker returns it.
         */
        @JsonProperty("Env") private List<String> env;
        @JsonProperty("Labels") private Map<String, String> labels;
    }
}
