package com.appdynamics.agent.sim.sam;

import com.appdynamics.sim.common.rest.sam.SamTargetHttpFullDto;

/**
 * Allows for modification of running tasks.
 */
interface SamCheckerTaskRegistry {

    /** Stop all currently running checker tasks and remove them from the list. */
    void stopAll();

    /**
     * Start a new task based on the given config and add it to the list of running tasks.
     *
     * @param config to create a task from
     */
    void addTaskFromConfig(SamTargetHttpFullDto config);


}
