/*
 * Builds the registration config that a machine agent sends: a GenericConfig that wraps an
 * immutable map of request objects under fixed underscore keys. The two shorter createAgentConfig
 * overloads fill in defaults and pass through to the full overload. The full overload builds the
 * feature set, the agent, machine-instance, dotnet, descriptor and supplemental requests.
 * fromMachineProperties turns the collected machine property map into the agent registration
 * request. BootstrapConfiguration flags decide the features, auto-registration and the SAP marker.
 */
package com.appdynamics.agent.sim.registration;

import com.appdynamics.agent.sim.configuration.AgentConfig;
import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.appdynamics.sim.common.biz.shared.machines.AgentRegistrationRequest;
import com.appdynamics.sim.common.biz.shared.machines.AgentRegistrationSupplementalRequest;
import com.appdynamics.sim.common.biz.shared.machines.AssemblyDescriptors;
import com.appdynamics.sim.common.biz.shared.machines.DotnetRegistrationRequest;
import com.appdynamics.sim.common.biz.shared.machines.Features;
import com.appdynamics.sim.common.biz.shared.machines.MachineInstanceRegistrationRequest;
import com.appdynamics.sim.common.rest.machines.GenericConfig;
import com.appdynamics.sim.common.rest.machines.SimMachineTypeDto;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;

import java.util.Collections;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

/**
 * This class constructs an Agent config that represents a machine agent
 */
@Slf4j
public class AgentConfigFactory {
    private static final boolean HISTORICAL = true;

    /**
     * Read again on each call rather than sampled at construction, so every built config reflects
     * the flag values at that moment.
     */
    private final BootstrapConfiguration bootstrapConfiguration;
    private final ObjectMapper objectMapper;

    @Inject
    public AgentConfigFactory(BootstrapConfiguration bootstrapConfiguration,
                                @AgentConfig ObjectMapper objectMapper) {
        this.bootstrapConfiguration = bootstrapConfiguration;
        this.objectMapper = objectMapper;
    }

    /**
     * Takes tier, node and application from bootstrap configuration, leaves host machine id and
     * host name absent, and ends up with markHistorical false through the middle overload.
     */
    public GenericConfig createAgentConfig(boolean isFirstRegistration, Map<String, String> machineProperties, SimMachineTypeDto simMachineType) {
        return createAgentConfig(isFirstRegistration, machineProperties, bootstrapConfiguration.getTierName(), bootstrapConfiguration.getNodeName(), bootstrapConfiguration.getApplicationName(),
                        simMachineType, Optional.<Long>absent(), Optional.<String>absent());
    }

    /**
     * Passes markHistorical as false; only callers of the full overload can mark a config
     * historical.
     */
    public GenericConfig createAgentConfig(boolean isFirstRegistration, Map<String, String> machineProperties, String tierName, String nodeName, String appName,
                                           SimMachineTypeDto simMachineType, Optional<Long> hostSimMachineIdOptional, Optional<String> hostNameOptional) {
        return createAgentConfig(isFirstRegistration, machineProperties, tierName, nodeName, appName, simMachineType, hostSimMachineIdOptional, false, hostNameOptional);
    }

    public GenericConfig createAgentConfig(boolean isFirstRegistration, Map<String, String> machineProperties, String tierName, String nodeName, String appName, SimMachineTypeDto simMachineType,
                                           Optional<Long> hostSimMachineIdOptional, boolean markHistorical, Optional<String> hostNameOptional) {
        // "basic" is always added. The set keeps insertion order, so with both flags on it holds
        // basic, sim, dmm in that order.
        final ImmutableSet.Builder<String> featureSetBuilder = ImmutableSet.builder();
        featureSetBuilder.add("basic");
        if (bootstrapConfiguration.getSimUserEnabled()) {
            featureSetBuilder.add("sim");
        }
        if (bootstrapConfiguration.getDmmUserEnabled()) {
            featureSetBuilder.add("dmm");
        }
        final Features features = new Features(featureSetBuilder.build());
        // Missing machine properties are not rejected here; their lookups yield null and go to the
        // builder as such.
        final AgentRegistrationRequest agentRegistration = fromMachineProperties(machineProperties, tierName, nodeName, appName);
        final MachineInstanceRegistrationRequest machineInstanceRegistration = new MachineInstanceRegistrationRequest(isFirstRegistration);
        final DotnetRegistrationRequest dotnetRegistrationRequest = new DotnetRegistrationRequest(bootstrapConfiguration.getCompatibilityMode());
        // A missing CONTAINER_TYPE property yields a null container type.
        final AgentRegistrationSupplementalRequest.Builder agentRegistrationSupplementalRequestBuilder =
                AgentRegistrationSupplementalRequest.builder(simMachineType.name(), hostSimMachineIdOptional, hostNameOptional)
                .containerType(machineProperties.get("CONTAINER_TYPE"))
                .historical(markHistorical);
        // Guava's ImmutableMap rejects null values on put and duplicate keys on build, so every
        // request object placed here must be non-null and each key distinct.
        ImmutableMap.Builder<String, Object> rawConfigBuilder = ImmutableMap.builder();
        rawConfigBuilder.put("_features", features)
                        .put("_agentRegistrationRequestConfig", agentRegistration)
                        .put("_machineInstanceRegistrationRequestConfig", machineInstanceRegistration)
                        .put("_dotnetRegistrationRequestConfig", dotnetRegistrationRequest)
                        .put("_descriptorConfig", AssemblyDescriptors.builder().emptyDescriptors().build())
                        .put("_agentRegistrationSupplementalConfig", agentRegistrationSupplementalRequestBuilder.build());
        final GenericConfig agentConfig = new GenericConfig(rawConfigBuilder.build(), objectMapper);
        log.debug("Built agent config {}", agentConfig);
        return agentConfig;
    }

    @VisibleForTesting
    AgentRegistrationRequest fromMachineProperties(Map<String, String> machineProperties, String tierName, String nodeName, String appName) {
        // The four arguments come from pipe-separated property keys; any key absent from the map
        // becomes a null argument.
        AgentRegistrationRequest.Builder builder = AgentRegistrationRequest.builder(machineProperties.get("AppDynamics|Agent|Machine Info"),
                        machineProperties.get("AppDynamics|Agent|JVM Info"),
                        machineProperties.get("AppDynamics|Agent|Install Directory"),
                        machineProperties.get("AppDynamics|Agent|Agent version"))
                        .tierName(tierName)
                        .nodeName(nodeName)
                        .autoRegisterAgent(bootstrapConfiguration.getCreateNodeIfAbsent());
        // sapMachine is only set when the flag is true, so a false flag leaves the builder's own
        // default in place.
        boolean isSapMachineFlag = bootstrapConfiguration.getSapMachine();
        if (isSapMachineFlag) {
            builder.sapMachine(isSapMachineFlag);
        }
        // A null appName sets no application names; otherwise the request names exactly one
        // application.
        if(appName != null) {
            builder.applicationNames(Collections.singleton(appName));
        }
        return builder.build();
    }
}
