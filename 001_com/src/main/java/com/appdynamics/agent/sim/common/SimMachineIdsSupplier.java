/*
 * Gathers every sim machine id this agent knows into one immutable set: the container ids held by
 * the light agent registry, plus the host id when the host supplier yields one. Each get call
 * rebuilds the set from both sources, so its result follows their state at call time.
 */
package com.appdynamics.agent.sim.common;

import com.appdynamics.agent.sim.dmm.SimMachineIdSupplier;
import com.appdynamics.agent.sim.lightagent.LightAgentRegistry;
import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;

import java.util.Set;

public class SimMachineIdsSupplier implements Supplier<Set<Long>> {

    private final SimMachineIdSupplier hostSimMachineIdSupplier;
    private final LightAgentRegistry lightAgentRegistry;

    @Inject
    SimMachineIdsSupplier(SimMachineIdSupplier hostSimMachineIdSupplier, LightAgentRegistry lightAgentRegistry) {
        this.hostSimMachineIdSupplier = hostSimMachineIdSupplier;
        this.lightAgentRegistry = lightAgentRegistry;
    }

    public Set<Long> get() {

        ImmutableSet.Builder<Long> simMachineIdsBuilder = ImmutableSet.builder();
        simMachineIdsBuilder.addAll(lightAgentRegistry.getContainerSimMachineIds());

        Optional<Long> hostSimMachineId = hostSimMachineIdSupplier.get();
        // An absent host id leaves only the container ids, and a host id already among them is
        // stored once because ImmutableSet drops duplicates.
        if (hostSimMachineId.isPresent()) {
            simMachineIdsBuilder.add(hostSimMachineId.get());
        }
        return simMachineIdsBuilder.build();
    }


}
