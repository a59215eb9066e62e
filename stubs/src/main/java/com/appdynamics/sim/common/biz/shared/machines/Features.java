// Stand-in for the maker's shared machine-monitoring library, which cannot be had: the features the controller enables on an agent.
package com.appdynamics.sim.common.biz.shared.machines;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.Value;

/**
 * Equality looks at the feature names only: the reason merely says why a set is empty.
 */
@Getter
@EqualsAndHashCode(of = "features")
@ToString
@JsonIgnoreProperties(ignoreUnknown = true)
public class Features {
    private static final Reason NO_REASON = new Reason("no reason given");

    public static final Features EMPTY =
            new Features(ImmutableSet.<String>of(), new Reason("no features have been received from the controller"));

    private final Set<String> features;
    private final Reason reason;

    public Features(Set<String> features) {
        this(features, null);
    }

    @JsonCreator
    public Features(@JsonProperty("features") Set<String> features, @JsonProperty("reason") Reason reason) {
        this.features = features == null ? ImmutableSet.<String>of() : ImmutableSet.copyOf(features);
        this.reason = reason == null ? NO_REASON : reason;
    }

    public boolean has(String feature) {
        return features.contains(feature);
    }

    @Value
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Reason {
        String message;

        @JsonCreator
        public Reason(@JsonProperty("message") String message) {
            this.message = message;
        }
    }
}
