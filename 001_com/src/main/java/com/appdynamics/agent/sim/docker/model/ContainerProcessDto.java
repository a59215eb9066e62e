/*
 * Jackson binding target: the JSON "Titles" array fills headerList, and "Processes" fills
 * processList as a list of string rows. Unknown keys are ignored rather than failing
 * deserialization.
 */
package com.appdynamics.agent.sim.docker.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContainerProcessDto {
    @JsonProperty("Titles")
    private List<String> headerList;
    @JsonProperty("Processes")
    private List<List<String>> processList;
}
