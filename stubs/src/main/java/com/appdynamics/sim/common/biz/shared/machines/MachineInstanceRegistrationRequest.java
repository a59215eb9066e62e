// Stand-in for the maker's shared machine-monitoring library, which cannot be had: whether this is the agent's first registration since it started.
package com.appdynamics.sim.common.biz.shared.machines;

import lombok.Value;

@Value
public class MachineInstanceRegistrationRequest {
    boolean firstRegistration;
}
