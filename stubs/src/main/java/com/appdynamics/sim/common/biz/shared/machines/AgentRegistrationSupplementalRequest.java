// Stand-in for the maker's shared machine-monitoring library, which cannot be had: the machine type and host details sent along with a registration.
package com.appdynamics.sim.common.biz.shared.machines;

import com.google.common.base.Optional;

import lombok.Builder;
import lombok.Value;

/**
 * An absent host machine id or host name is sent as null.
 */
@Value
@Builder(builderClassName = "Builder", builderMethodName = "")
public class AgentRegistrationSupplementalRequest {
    String machineType;
    Long hostSimMachineId;
    String hostName;
    String containerType;
    boolean historical;

    public static Builder builder(String machineType, Optional<Long> hostSimMachineId, Optional<String> hostName) {
        return new Builder()
                .machineType(machineType)
                .hostSimMachineId(hostSimMachineId.orNull())
                .hostName(hostName.orNull());
    }
}
