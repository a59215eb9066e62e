package com.appdynamics.agent.sim.time;

/**
 * Supplies the agent's current time, in milliseconds since the epoch.
 */
public class AgentTimeSupplier {

    public long getAgentTime() {
        return System.currentTimeMillis();
    }
}
