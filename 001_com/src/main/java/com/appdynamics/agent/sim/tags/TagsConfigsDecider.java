/*
 * Reports whether tagging is turned on for this agent.
 */
package com.appdynamics.agent.sim.tags;

public interface TagsConfigsDecider {

    boolean isTagEnabled();
}
