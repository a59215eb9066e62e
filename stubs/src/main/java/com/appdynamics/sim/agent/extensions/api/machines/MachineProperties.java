// Stand-in for the maker's extension API library, which cannot be had: the machine's properties as extensions see them.
package com.appdynamics.sim.agent.extensions.api.machines;

import java.util.Map;

public interface MachineProperties {
    void updateProperty(String propertyName, String propertyValue);

    Map<String, String> toMap();
}
