package com.appdynamics.agent.sim.registration;

import java.util.Map;

/**
 * Class to maintain a property map of simulated machine.
 */
public interface IMachineProperties {
    /**
     * Sets a specific property value for machine.
     * 
     * @param name
     *            property name to set
     * @param value
     *            property value to set
     */
    public void updateProperty(String name, String value);

    /**
     * Returns current machine properties as a map.
     * 
     * @return map describing current machine state
     */
    public Map<String, String> toMap();
}
