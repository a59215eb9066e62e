// Stand-in for the maker's shared machine-monitoring library, which cannot be had: the product assemblies and their major revisions.
package com.appdynamics.sim.common.biz.shared.machines;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Set;

import lombok.Value;

/**
 * Maps a product name to the major revisions of it that are known.
 */
@Value
@JsonIgnoreProperties(ignoreUnknown = true)
public class AssemblyDescriptors {
    Map<String, Revision> descriptors;

    @JsonCreator
    private AssemblyDescriptors(@JsonProperty("descriptors") Map<String, Revision> descriptors) {
        this.descriptors = descriptors == null ? ImmutableMap.<String, Revision>of() : ImmutableMap.copyOf(descriptors);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Map<String, Revision> descriptors = ImmutableMap.of();

        public Builder emptyDescriptors() {
            descriptors = ImmutableMap.of();
            return this;
        }

        public Builder descriptors(Map<String, Revision> descriptors) {
            this.descriptors = descriptors;
            return this;
        }

        public AssemblyDescriptors build() {
            return new AssemblyDescriptors(descriptors);
        }
    }

    @Value
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Revision {
        Set<Integer> majorRevision;

        @JsonCreator
        public Revision(@JsonProperty("majorRevision") Set<Integer> majorRevision) {
            this.majorRevision = majorRevision == null ? ImmutableSet.<Integer>of() : ImmutableSet.copyOf(majorRevision);
        }
    }
}
