/*
 * Checks how MachinePropertyOutputHandler turns a "property=..., value=..." line into a name and
 * value, and which lines it refuses.
 */
package com.appdynamics.agent.sim.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class MachinePropertyOutputHandlerTest {

    @Test
    void propertyLinesAndTheirBadForms() {
        // Pairs after the value, here other=1, are ignored.
        MachinePropertyData data = MachinePropertyOutputHandler.createMachinePropertyData("property=os, value=linux, other=1");
        assertEquals("os", data.getName());
        assertEquals("linux", data.getValue());
        // A value may be empty, and a capitalized key is still accepted.
        assertEquals("", MachinePropertyOutputHandler.createMachinePropertyData("Property=empty, value=").getValue());
        // A missing value, an empty name or a missing name each throws IllegalArgumentException;
        // the line is passed as the failure message.
        for (String bad : new String[] {"property=os", "property=, value=x", "value=x"}) {
            assertThrows(IllegalArgumentException.class, () -> MachinePropertyOutputHandler.createMachinePropertyData(bad), bad);
        }
    }
}
