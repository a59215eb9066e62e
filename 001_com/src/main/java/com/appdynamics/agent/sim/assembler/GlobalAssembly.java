package com.appdynamics.agent.sim.assembler;

import com.appdynamics.sim.common.biz.shared.machines.AssemblyDescriptors;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

/**
 * Holds the agent and controller assemblies and the final assembly derived from them. The final
 * one is recomputed only when the controller assembly changes.
 */
public class GlobalAssembly {
    // This holds the Assembly that ships with the Agent, it is set once during initialization and then never changed again
    @Setter
    @Getter
    private AssemblyDescriptors agentAssembly = AssemblyDescriptors.builder().build();

    // Keeps the values of the latest assembly available in the Controller.
    // Empty objects mean that the current assembly from the controller is empty
    @Getter
    private volatile AssemblyDescriptors controllerAssembly = AssemblyDescriptors.builder().emptyDescriptors().build();

    // This represents the assembly we should actually use, based on what the controller has and what the agent ships with.
    // It has the intersection of both assemblies (by product), taking the newest revision if there are multiple values.
    // Empty objects mean the controller does not know about any assembly in the environment.
    @Setter
    @Getter
    private volatile AssemblyDescriptors finalAssembly = AssemblyDescriptors.builder().emptyDescriptors().build();

    // Given a new assembly retrieved from the controller, update our local variable and compute the
    // new final assembly.
    public void setControllerAssembly(AssemblyDescriptors newControllerAssembly) {
        // A null request while the controller assembly is already empty changes nothing, so the
        // final assembly is not recomputed.
        if (newControllerAssembly == null && controllerAssembly.getDescriptors().isEmpty()) {
            // this value is initialized as empty. Assigning null is a way of further clearing it
            return;
        }

        // Recomputes only when the value differs. A null that gets past the check above never
        // equals the current value, so it always clears.
        if (!controllerAssembly.equals(newControllerAssembly)) {
            controllerAssembly = newControllerAssembly;
            if (controllerAssembly == null) {
                // Assigning null to this variable is just a way of clearing it. It should be empty
                controllerAssembly = AssemblyDescriptors.builder().emptyDescriptors().build();
            }
            // Uses agentAssembly as it is at this moment. Setting agentAssembly later does not
            // recompute the final assembly.
            finalAssembly = computeFinalAssembly(agentAssembly, controllerAssembly);
        }
    }

    // Given the agent assembly and controller assembly, a final one is computed as follows:
    // - When both products exist in each assembly and the major revision numbers are the same, we pick that one in the final assembly
    // ex: [agent:1] and [controller: 1] => [agent:1]
    // ex: [agent:1, 2] and [controller: 1] => [agent:1]
    // - When both products exist in each assembly but the revision numbers are different, we pick the highest match
    // ex: [agent:1,3] and [controller:2,3] => [agent:3]
    // ex: [agent:1,3,4] and [controller:3] => [agent:3]
    // - Anything else doesn't exist in the final
    @SuppressWarnings("WeakerAccess")
    AssemblyDescriptors computeFinalAssembly(AssemblyDescriptors agentAssembly, AssemblyDescriptors controllerAssembly) {
        ImmutableMap.Builder<String, AssemblyDescriptors.Revision> finalAssemblyDescriptors = ImmutableMap.builder();
        // Only controller products are visited, so a product known only to the agent never reaches
        // the final assembly.
        for (Map.Entry<String, AssemblyDescriptors.Revision> controllerAssemblyDescriptor : controllerAssembly.getDescriptors().entrySet()) {
            AssemblyDescriptors.Revision agentRevision = agentAssembly.getDescriptors().get(controllerAssemblyDescriptor.getKey());
            if (agentRevision != null) {

                // Get the latest revision if at least one major revision number matches
                Optional<AssemblyDescriptors.Revision> latestRevision =
                        latestMatchingRevision(agentRevision, controllerAssemblyDescriptor.getValue());

                if (latestRevision.isPresent()) {
                    // Each key comes from a map and is put at most once, so the builder never hits
                    // a duplicate key.
                    finalAssemblyDescriptors.put(controllerAssemblyDescriptor.getKey(), latestRevision.get());
                }
            }
        }

        return AssemblyDescriptors.builder().descriptors(finalAssemblyDescriptors.build()).build();
    }

    /**
     * Given two different revision objects, return a new one from one of the parameters by taking the highest matching
     * major revision number.
     * <p>
     * ex: Given revisions <1, 2, 3> and <2, 3, 4>, return <3>
     * ex: Given revisions <1, 2> and <3, 4>, return absent
     */
    private Optional<AssemblyDescriptors.Revision> latestMatchingRevision(
            AssemblyDescriptors.Revision r1,
            AssemblyDescriptors.Revision r2) {

        // The intersection of major revisions, e.g. {1,3} and {2,3} gives {3}.
        Set<Integer> intersect = Sets.intersection(r1.getMajorRevision(), r2.getMajorRevision());
        if (intersect.isEmpty()) {
            return Optional.absent();
        }

        // Collections.max throws on an empty set, which is why the empty case returns first. For
        // example, {2,3} gives 3.
        Integer maxRevision = Collections.max(intersect);

        // The result holds exactly one major revision, never the full set.
        return Optional.of(new AssemblyDescriptors.Revision(ImmutableSet.of(maxRevision)));
    }
}
