package com.appdynamics.agent.sim.dmm;

import com.appdynamics.sim.common.rest.dmm.DynamicMonitoringModeAgent;

/**
 * The bound implementation rejects any metric the category tree does not know, except in
 * ADVANCED_DIAGNOSTIC mode.
 */
public interface CategoryFilter {
    /**
     * Takes the metric name and checks to see if its category matches the current dynamic monitoring mode.
     *
     * @param metricName     is the name of metric we want to determine the category of.
     * @param currentMode is the current dynamic monitoring mode of the m/c from DynamicMonitoringModeManager.
     * @return true if the metric's category is valid for the current mode. False otherwise.
     */
    boolean isMetricValidForCurrentCategory(String metricName, DynamicMonitoringModeAgent currentMode);
}
