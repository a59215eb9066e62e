// Stand-in for the maker's shared machine-monitoring library, which cannot be had: the services a machine must check, and the signature of that config.
package com.appdynamics.sim.common.rest.sam;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Optional;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * No targets means the config has not changed since the signature the agent sent.
 */
@EqualsAndHashCode(doNotUseGetters = true)
@ToString(doNotUseGetters = true)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
public class SamTargetsDto {
    private final List<SamTargetHttpFullDto> samTargets;
    private final String configSignature;

    @JsonCreator
    public SamTargetsDto(@JsonProperty("samTargets") List<SamTargetHttpFullDto> samTargets,
                         @JsonProperty("configSignature") String configSignature) {
        this.samTargets = samTargets;
        this.configSignature = configSignature;
    }

    public Optional<List<SamTargetHttpFullDto>> getSamTargets() {
        return Optional.fromNullable(samTargets);
    }

    public Optional<String> getConfigSignature() {
        return Optional.fromNullable(configSignature);
    }
}
