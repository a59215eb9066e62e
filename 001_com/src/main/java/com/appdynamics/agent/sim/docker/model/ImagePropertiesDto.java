/*
 * Holds the operating system and architecture of an image as read from JSON: Jackson maps the
 * capitalized keys and skips any others, and Lombok generates the accessors, builder and
 * constructors.
 */
package com.appdynamics.agent.sim.docker.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ImagePropertiesDto {
    @JsonProperty("Os")
    @NonNull
    private String osName;
    @JsonProperty("Architecture")
    @NonNull
    private String architecture;

}
