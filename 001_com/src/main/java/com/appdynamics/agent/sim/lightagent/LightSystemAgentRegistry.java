/*
 * Keeps the light system agent of each container machine in a concurrent map keyed by hostId, and
 * stops each agent as it leaves the map. getNonRunningContainers compares the tracked hostIds with
 * a set of running ids, and its result can be passed to removeNonRunningContainers, which removes
 * and stops each agent through remove. getNonApmContainersToBeMarkedHistorical reads the monitor
 * config from the provider on every call and picks the tracked hosts whose agent reports a NON_APM
 * container type.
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

/**
 * Registry of the light system agents of container machines, keyed by the container's hostId.
 */
@Slf4j
public class LightSystemAgentRegistry implements LightAgentRegistry
{
    /**
     * Used when the config leaves the APM-only flag unset, so an absent flag means non-APM
     * containers are still picked out.
     */
    private static final boolean MONITOR_APM_CONTAINERS_ONLY_DEFAULT = true;
    private final Map<String, LightSystemAgent> hostIdToLightSystemAgent;
    private Provider<AgentMonitorConfig> agentMonitorConfigProvider;

    @Inject
    public LightSystemAgentRegistry(final Provider<AgentMonitorConfig> agentMonitorConfigProvider)
    {
        // A concurrent map lets agents be registered, looked up and removed from different
        // threads; its key set is a live view that later methods return directly.
        this.hostIdToLightSystemAgent = new ConcurrentHashMap<String, LightSystemAgent>();
        this.agentMonitorConfigProvider = agentMonitorConfigProvider;
    }

    @Override
    public void registerAgent(final String hostId, final LightSystemAgent agent)
    {
        // An agent already under this hostId is replaced and is not stopped.
        hostIdToLightSystemAgent.put(hostId, agent);
    }

    @Override
    public LightSystemAgent remove(final String hostId)
    {
        LightSystemAgent lightSystemAgent;
        lightSystemAgent = hostIdToLightSystemAgent.remove(hostId);

        // The removed agent is also stopped.
        if (lightSystemAgent != null)
        {
            lightSystemAgent.stop();
        }
        // Returns null for an unknown hostId, and nothing is stopped in that case.
        return lightSystemAgent;
    }

    @Override
    public Optional<LightSystemAgent> getAgent(final String hostId)
    {
        return Optional.fromNullable(hostIdToLightSystemAgent.get(hostId));
    }


    @Override
    public Map<String, LightSystemAgent> removeNonRunningContainers(final Set<String> nonRunningContainerIds )
    {
        // The input is a set, so each hostId goes into the builder at most once; ids with no agent
        // are skipped, so the result holds only agents that were removed and stopped.
        ImmutableMap.Builder<String, LightSystemAgent> removedAgents = new ImmutableMap.Builder<>();
        log.debug("Removing the following non-running containers from the LightSystemAgent Registry - {}", nonRunningContainerIds);
        for (String hostId : nonRunningContainerIds){
            LightSystemAgent removedAgent = remove(hostId);
            if (removedAgent != null)
            {
                removedAgents.put(hostId, removedAgent);
            }
        }

        return removedAgents.build();
    }

    @Override
    public Set<String> getNonRunningContainers(final Set<String> runningContainerIds)
    {
        // Returns a live, unmodifiable view, not a copy: tracking {a, b, c} with running {b} gives
        // {a, c}, and that view shrinks as those agents are removed.
        return Sets.difference(hostIdToLightSystemAgent.keySet(), runningContainerIds);
    }

    @Override
    public Set<String> getNonApmContainersToBeMarkedHistorical()
    {
        final Set<String> containersToBeRemoved = new HashSet<>();
        // The flag is read from the provider on each call, so a config change applies on the next
        // call.
        final boolean isMonitorOnlyAPMContainers = agentMonitorConfigProvider.get().isMonitorApmContainersOnlyEnabled().or(
                MONITOR_APM_CONTAINERS_ONLY_DEFAULT);
        if (!isMonitorOnlyAPMContainers)
        {
            // The feature is disabled, so there is nothing to mark.
            return containersToBeRemoved;
        }
        for (String hostId : getAllRunningContainerIds())
        {
            // Starts absent so that a failed lookup leaves the host unmarked instead of ending the
            // loop.
            Optional<LightSystemAgent> lightSystemAgentOpt = Optional.absent();
            try
            {
                lightSystemAgentOpt = getAgent(hostId);
            }
            catch (RuntimeException e)
            {
                log.warn("Error getting lightSystemAgent for hostId: {} ", hostId);
            }
            boolean isNonAPMContainer = false;
            // An agent that reports no container type is never marked.
            if (lightSystemAgentOpt.isPresent() && lightSystemAgentOpt.get().getContainerType().isPresent()){
                final ContainerType containerType = lightSystemAgentOpt.get().getContainerType().get();
                isNonAPMContainer = containerType == ContainerType.NON_APM;
            }
            if (isMonitorOnlyAPMContainers && isNonAPMContainer)
            {
                containersToBeRemoved.add(hostId);
            }
        }
        return containersToBeRemoved;
    }

    @Override
    public Set<String> getAllRunningContainerIds(){
        // This is the map's live key view, so callers see later registrations and removals.
        return hostIdToLightSystemAgent.keySet();
    }

    @Override
    public Set<Long> getContainerSimMachineIds() {
        // The set builder keeps one copy of each id, so containers that share a sim machine id add
        // it once.
        ImmutableSet.Builder<Long> simMachineIds = ImmutableSet.builder();
        for(Map.Entry<String, LightSystemAgent> entry : hostIdToLightSystemAgent.entrySet()) {
            LightSystemAgent lightSystemAgent = entry.getValue();
            simMachineIds.add(lightSystemAgent.getSimMachineId());
        }
        return simMachineIds.build();
    }


}
