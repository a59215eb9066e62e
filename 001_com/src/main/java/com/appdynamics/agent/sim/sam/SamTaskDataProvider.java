package com.appdynamics.agent.sim.sam;

import com.appdynamics.agent.sim.sam.checker.SamEventData;
import com.appdynamics.sim.common.rest.sam.SamTargetStateDto;

import java.util.Map;

/**
 * Read side of the checker tasks. Both maps are keyed by task id.
 */
public interface SamTaskDataProvider {

    /** Returns current state per target. */
    Map<Long, SamTargetStateDto> getCurrentHealth();

    /**
     * Returns the latest result object per target.
     * @return latest result object per target.
     */
    Map<Long, SamEventData> getLatestEventData();
}
