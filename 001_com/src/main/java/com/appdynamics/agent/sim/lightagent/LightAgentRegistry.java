/*
 * Declares how light system agents are tracked by container or machine instance ID. It covers
 * registration, lookup and removal. It also has set queries that compare a given set of container
 * IDs against the tracked agents and list the tracked IDs and SIM machine IDs.
 */
package com.appdynamics.agent.sim.lightagent;

import com.google.common.base.Optional;

import java.util.Map;
import java.util.Set;

/**
 * This one keeps a track of all running container agents
 *
 *
 */
public interface LightAgentRegistry {

    public void registerAgent(String machineInstanceId, LightSystemAgent container);

    public LightSystemAgent remove(String containerId);

    public Optional<LightSystemAgent> getAgent(String containerId);

    public Map<String, LightSystemAgent> removeNonRunningContainers(Set<String> nonRunningContainerIds);

    public Set<String> getNonRunningContainers(Set<String> runningContainerIds);

    public Set<String> getNonApmContainersToBeMarkedHistorical();

    public Set<String> getAllRunningContainerIds();

    public Set<Long> getContainerSimMachineIds();
}
