/*
 * Checks how GlobalAssembly combines the agent's and the controller's product revision sets into a
 * final assembly. The descriptors helper builds AssemblyDescriptors from maps of product name to
 * major versions.
 */
package com.appdynamics.agent.sim.assembler;

import com.appdynamics.sim.common.biz.shared.machines.AssemblyDescriptors;
import com.appdynamics.sim.common.biz.shared.machines.AssemblyDescriptors.Revision;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class GlobalAssemblyTest {

    @Test
    void finalAssemblyKeepsTheNewestRevisionBothSidesKnow() {
        GlobalAssembly assembly = new GlobalAssembly();
        assembly.setAgentAssembly(descriptors(Map.of("machine", Set.of(1, 3, 4), "netviz", Set.of(1), "agentOnly", Set.of(1))));
        assembly.setControllerAssembly(descriptors(Map.of("machine", Set.of(3, 4, 5), "netviz", Set.of(2), "controllerOnly", Set.of(1))));
        // machine shares 3 and 4, and only the newer 4 is kept; netviz shares nothing and each
        // one-sided product drops out.
        assertEquals(descriptors(Map.of("machine", Set.of(4))), assembly.getFinalAssembly());

        assembly.setControllerAssembly(null);
        // With no controller side nothing is shared, so the final assembly is empty rather than an
        // error.
        assertEquals(descriptors(Map.of()), assembly.getFinalAssembly());
    }

    private static AssemblyDescriptors descriptors(Map<String, Set<Integer>> revisions) {
        Map<String, Revision> descriptors = new HashMap<>();
        revisions.forEach((product, majors) -> descriptors.put(product, new Revision(majors)));
        return AssemblyDescriptors.builder().descriptors(descriptors).build();
    }
}
