// Stand-in for the maker's shared machine-monitoring library, which cannot be had: what an agent tells the controller about itself when it registers.
package com.appdynamics.sim.common.biz.shared.machines;

import java.util.Set;

import lombok.Builder;
import lombok.Value;

@Value
@Builder(builderClassName = "Builder", builderMethodName = "")
public class AgentRegistrationRequest {
    String machineInfo;
    String jvmInfo;
    String installDirectory;
    String agentVersion;
    String tierName;
    String nodeName;
    Boolean autoRegisterAgent;
    boolean sapMachine;
    Set<String> applicationNames;

    public static Builder builder(String machineInfo, String jvmInfo, String installDirectory, String agentVersion) {
        return new Builder()
                .machineInfo(machineInfo)
                .jvmInfo(jvmInfo)
                .installDirectory(installDirectory)
                .agentVersion(agentVersion);
    }
}
