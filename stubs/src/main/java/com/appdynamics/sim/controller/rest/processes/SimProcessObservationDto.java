// Stand-in for the maker's controller REST library, which cannot be had: one process seen on a machine.
package com.appdynamics.sim.controller.rest.processes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import lombok.Value;

@Value
@JsonIgnoreProperties(ignoreUnknown = true)
public class SimProcessObservationDto {
    String classId;
    String name;
    String processClass;
    String commandLine;
    String effectiveUser;
    Map<String, String> properties;
    String state;

    @JsonCreator
    public SimProcessObservationDto(@JsonProperty("classId") String classId,
                                    @JsonProperty("name") String name,
                                    @JsonProperty("processClass") String processClass,
                                    @JsonProperty("commandLine") String commandLine,
                                    @JsonProperty("effectiveUser") String effectiveUser,
                                    @JsonProperty("properties") Map<String, String> properties,
                                    @JsonProperty("state") String state) {
        this.classId = classId;
        this.name = name;
        this.processClass = processClass;
        this.commandLine = commandLine;
        this.effectiveUser = effectiveUser;
        this.properties = properties;
        this.state = state;
    }
}
