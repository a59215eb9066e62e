// Stand-in for the maker's shared machine-monitoring library, which cannot be had: one HTTP header.
package com.appdynamics.sim.common.rest.sam;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Value;

@Value
@JsonIgnoreProperties(ignoreUnknown = true)
public class HttpHeaderDto {
    String name;
    String value;

    @JsonCreator
    public HttpHeaderDto(@JsonProperty("name") String name, @JsonProperty("value") String value) {
        this.name = name;
        this.value = value;
    }

    public String toHeaderString() {
        return name + ": " + value;
    }
}
