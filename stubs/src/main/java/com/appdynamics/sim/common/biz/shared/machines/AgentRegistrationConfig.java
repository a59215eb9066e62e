// Stand-in for the maker's shared machine-monitoring library, which cannot be had: the machine id and account key the controller assigns on registration.
package com.appdynamics.sim.common.biz.shared.machines;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Value;

@Value
@JsonIgnoreProperties(ignoreUnknown = true)
public class AgentRegistrationConfig {
    /**
     * Machine id "0" means the agent is not registered yet.
     */
    public static final AgentRegistrationConfig INVALID_CONFIG = new AgentRegistrationConfig("0", null);

    String machineInstanceEntityId;
    String accountKey;

    @JsonCreator
    public AgentRegistrationConfig(@JsonProperty("machineInstanceEntityId") String machineInstanceEntityId,
                                   @JsonProperty("accountKey") String accountKey) {
        this.machineInstanceEntityId = machineInstanceEntityId;
        this.accountKey = accountKey;
    }
}
