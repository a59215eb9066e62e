// Stand-in for the maker's shared machine-monitoring library, which cannot be had: one-off features the controller asks an agent to apply.
package com.appdynamics.sim.common.biz.shared.machines;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import lombok.Value;

@Value
@JsonIgnoreProperties(ignoreUnknown = true)
public class TransientFeatures {
    Set<String> features;

    @JsonCreator
    public TransientFeatures(@JsonProperty("features") Set<String> features) {
        this.features = features == null ? ImmutableSet.<String>of() : ImmutableSet.copyOf(features);
    }
}
