/*
 * Keeps a concurrent map from host ID to LightSystemAgent and answers set queries over the
 * registered IDs. Removal goes through remove, which stops each agent it takes out. Callers can
 * compute which registered IDs are missing from a running set and pass them to
 * removeNonRunningContainers. A provided AgentMonitorConfig decides whether NON_APM agents are
 * reported for marking historical.
 */
package com.appdynamics.agent.sim.lightagent;

import com.appdynamics.sim.common.biz.shared.machines.AgentMonitorConfig;
import com.appdynamics.sim.common.rest.machines.ContainerType;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ContainerdLightSystemAgentRegistry implements LightAgentRegistry {
    /**
     * Applies when the config leaves the monitor-APM-containers-only flag unset, so an unset flag
     * means filtering is on.
     */
    private static final boolean MONITOR_APM_CONTAINERS_ONLY_DEFAULT = true;

    /**
     * ConcurrentHashMap throws NullPointerException on null keys or values, so hostId and agent
     * must be non-null.
     */
    private final Map<String, LightSystemAgent> hostIdToLightSystemAgent = new ConcurrentHashMap<>();
    private Provider<AgentMonitorConfig> agentMonitorConfigProvider;

    @Inject
    public ContainerdLightSystemAgentRegistry(Provider<AgentMonitorConfig> agentMonitorConfigProvider) {
        this.agentMonitorConfigProvider = agentMonitorConfigProvider;
    }

    @Override
    public void registerAgent(String hostId, LightSystemAgent agent) {
        hostIdToLightSystemAgent.put(hostId, agent);
    }

    @Override
    public LightSystemAgent remove(String hostId) {
        LightSystemAgent lightSystemAgent = hostIdToLightSystemAgent.remove(hostId);
        // Null means nothing was registered under hostId; only an agent actually taken out of the
        // map is stopped.
        if (lightSystemAgent != null) {
            lightSystemAgent.stop();
        }
        return lightSystemAgent;
    }

    @Override
    public Optional<LightSystemAgent> getAgent(String hostId) {
        return Optional.fromNullable(hostIdToLightSystemAgent.get(hostId));
    }

    @Override
    public Map<String, LightSystemAgent> removeNonRunningContainers(Set<String> nonRunningContainerIds) {
        final ImmutableMap.Builder<String, LightSystemAgent> removedAgents = new ImmutableMap.Builder<>();

        log.debug("Removing the following non-running containers from the LightSystemAgent Registry - {}", nonRunningContainerIds);
        // IDs with no agent are left out of the result: for {a, b} with only a registered, agentA
        // is stopped and {a=agentA} is returned.
        for (String hostId : nonRunningContainerIds) {
            LightSystemAgent removedAgent = remove(hostId);
            if (removedAgent != null) {
                removedAgents.put(hostId, removedAgent);
            }
        }
        return removedAgents.build();
    }

    @Override
    public Set<String> getNonRunningContainers(Set<String> runningContainerIds) {
        // Sets.difference gives an unmodifiable live view over the map's key set, so later
        // registrations and removals show through in it.
        return Sets.difference(hostIdToLightSystemAgent.keySet(), runningContainerIds);
    }

    @Override
    public Set<String> getNonApmContainersToBeMarkedHistorical() {
        Set<String> containersToBeRemoved = new HashSet<>();
        boolean isMonitorOnlyAPMContainers = agentMonitorConfigProvider.get().isMonitorApmContainersOnlyEnabled().or(MONITOR_APM_CONTAINERS_ONLY_DEFAULT);
        // With the flag off nothing is reported, and the result is an empty mutable HashSet.
        if (!isMonitorOnlyAPMContainers) {
            return containersToBeRemoved;
        }

        // Populate containers to be removed on the basis of monitorApmContainersOnly and containerType
        for (String hostId : getAllRunningContainerIds()) {
            // Starts absent, so an exception from the lookup treats the ID as having no agent and
            // the loop continues.
            Optional<LightSystemAgent> lightSystemAgentOpt = Optional.absent();
            try {
                lightSystemAgentOpt = getAgent(hostId);
            } catch (RuntimeException e) {
                log.warn("Error getting lightSystemAgent for hostId: {} ", hostId);
            }
            boolean isNonAPMContainer = false;
            // A missing agent or a missing container type counts as not NON_APM; for example, a
            // typed NON_APM and b untyped yields {a}.
            if (lightSystemAgentOpt.isPresent() && lightSystemAgentOpt.get().getContainerType().isPresent()) {
                ContainerType containerType = lightSystemAgentOpt.get().getContainerType().get();
                isNonAPMContainer = containerType == ContainerType.NON_APM;
            }

            // remove non-APM containers if monitor apm containers only flag is enabled.
            if (isMonitorOnlyAPMContainers && isNonAPMContainer) {
                containersToBeRemoved.add(hostId);
            }
        }
        return containersToBeRemoved;
    }

    @Override
    public Set<String> getAllRunningContainerIds() {
        // Returns the live key set, so removing an ID through it drops the mapping without
        // stopping that agent.
        return hostIdToLightSystemAgent.keySet();
    }

    @Override
    public Set<Long> getContainerSimMachineIds() {
        // ImmutableSet drops duplicates, so agents that share a sim machine ID contribute one
        // entry.
        ImmutableSet.Builder<Long> simMachineIds = ImmutableSet.builder();
        for (Map.Entry<String, LightSystemAgent> entry : hostIdToLightSystemAgent.entrySet()) {
            LightSystemAgent lightSystemAgent = entry.getValue();
            simMachineIds.add(lightSystemAgent.getSimMachineId());
        }
        return simMachineIds.build();
    }
}
