package com.appdynamics.agent.sim.dmm;

import java.util.List;
import java.util.Map;

/**
 * Metric path names mapped to the monitoring mode values they belong to.
 */
public interface MetricCategoryDataSet {
    Map<String, List<Integer>> getData();
}
