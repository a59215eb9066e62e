/*
 * Maps one entry of the Docker engine's container listing from JSON. Unknown keys are ignored, so
 * extra fields in the engine's answer cause no failure.
 */
package com.appdynamics.agent.sim.docker.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One entry of the Docker engine's container listing.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContainerDto {
    /**
     * The JSON names are the engine's capitalised keys, so renaming a Java field does not change
     * what is read.
     */
    @JsonProperty("Id") private String id;
    @JsonProperty("Names") private List<String> names;
    @JsonProperty("Image") private String image;
    @JsonProperty("State") private String state;
    @JsonProperty("Status") private String status;
    @JsonProperty("Labels") private Map<String, String> labels;
}
