// Stand-in for the maker's shared machine-monitoring library, which cannot be had: the registered machine and its controller config, as the controller returns them.
package com.appdynamics.sim.common.rest.machines;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Value;

@Value
@JsonIgnoreProperties(ignoreUnknown = true)
public class SimMachineFullDto {
    long id;
    String hostId;
    GenericConfig controllerConfig;

    @JsonCreator
    public SimMachineFullDto(@JsonProperty("id") long id,
                             @JsonProperty("hostId") String hostId,
                             @JsonProperty("controllerConfig") GenericConfig controllerConfig) {
        this.id = id;
        this.hostId = hostId;
        this.controllerConfig = controllerConfig;
    }
}
