// Stand-in for the maker's shared machine-monitoring library, which cannot be had: the controller's monitoring settings for an agent.
package com.appdynamics.sim.common.biz.shared.machines;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.base.Optional;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * The no-arg instance is the default: tags off, no tag limit and no APM-only setting given.
 */
@EqualsAndHashCode(doNotUseGetters = true)
@ToString(doNotUseGetters = true)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
public class AgentMonitorConfig {
    private boolean tagsEnabled;
    private Integer maxTagsPerMachine;
    private Boolean monitorApmContainersOnlyEnabled;

    public AgentMonitorConfig() {
    }

    public boolean isTagsEnabled() {
        return tagsEnabled;
    }

    public Optional<Integer> getMaxTagsPerMachine() {
        return Optional.fromNullable(maxTagsPerMachine);
    }

    public Optional<Boolean> isMonitorApmContainersOnlyEnabled() {
        return Optional.fromNullable(monitorApmContainersOnlyEnabled);
    }
}
