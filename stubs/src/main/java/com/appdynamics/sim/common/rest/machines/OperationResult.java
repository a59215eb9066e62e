// Stand-in for the maker's shared machine-monitoring library, which cannot be had: the controller's answer to an upload, kept only to be logged.
package com.appdynamics.sim.common.rest.machines;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.ToString;

@ToString
public class OperationResult {
    private final Map<String, Object> fields = new LinkedHashMap<>();

    @JsonAnySetter
    private void setField(String name, Object value) {
        fields.put(name, value);
    }

    @JsonAnyGetter
    private Map<String, Object> getFields() {
        return fields;
    }
}
