// Stand-in for the maker's shared machine-monitoring library, which cannot be had: a monitored HTTP service with its config and last known state.
package com.appdynamics.sim.common.rest.sam;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Value;

@Value
@JsonIgnoreProperties(ignoreUnknown = true)
public class SamTargetHttpFullDto {
    long id;
    String name;
    SamTargetHttpConfigDto config;
    SamTargetStateDto state;

    @JsonCreator
    public SamTargetHttpFullDto(@JsonProperty("id") long id,
                                @JsonProperty("name") String name,
                                @JsonProperty("config") SamTargetHttpConfigDto config,
                                @JsonProperty("state") SamTargetStateDto state) {
        this.id = id;
        this.name = name;
        this.config = config;
        this.state = state;
    }
}
