package com.appdynamics.agent.sim.docker.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The part of the Docker engine's system information the agent reads. Name is the engine host's
 * name.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerDto {
    @JsonProperty("Name") private String name;
    @JsonProperty("ServerVersion") private String dockerServerVersion;
}
