// Stand-in for the maker's shared machine-monitoring library, which cannot be had: the monitoring modes the controller sets for a machine.
package com.appdynamics.sim.common.rest.dmm;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Optional;

import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode(doNotUseGetters = true)
@ToString(doNotUseGetters = true)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
public class DynamicMonitoringMachineAgentDto {
    private final Set<DynamicMonitoringModeAgent> modes;

    public DynamicMonitoringMachineAgentDto(Optional<Set<DynamicMonitoringModeAgent>> modes) {
        this.modes = modes.orNull();
    }

    @JsonCreator
    private DynamicMonitoringMachineAgentDto(@JsonProperty("modes") Set<DynamicMonitoringModeAgent> modes) {
        this.modes = modes;
    }

    public Optional<Set<DynamicMonitoringModeAgent>> getModesOpt() {
        return Optional.fromNullable(modes);
    }
}
