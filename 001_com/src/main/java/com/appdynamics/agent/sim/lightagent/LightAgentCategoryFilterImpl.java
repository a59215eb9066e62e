package com.appdynamics.agent.sim.lightagent;

import com.appdynamics.agent.sim.dmm.CategoryFilter;
import com.appdynamics.agent.sim.dmm.CategoryFilterImpl;
import com.appdynamics.sim.common.rest.dmm.DynamicMonitoringModeAgent;
import com.google.inject.Inject;

/**
 * This just delegates to an actual category filter.
 * You need this for when you bind an implementation in a Guice module
 *
 * NOTE - you should use the AOP proxy factory to register any class that needs synchronization, rather
 * than this class
 */
class LightAgentCategoryFilterImpl implements CategoryFilter {
    /**
     * Every call goes to this one CategoryFilterImpl. This class adds no state or checks of its
     * own.
     */
    private final CategoryFilterImpl categoryFilter;

    @Inject
    LightAgentCategoryFilterImpl(CategoryFilterImpl categoryFilter) {
        this.categoryFilter = categoryFilter;
    }

    @Override
    public boolean isMetricValidForCurrentCategory(String metricName, DynamicMonitoringModeAgent currentMode) {
        // Both arguments pass through unchanged, so the result always matches the wrapped filter.
        return categoryFilter.isMetricValidForCurrentCategory(metricName, currentMode);
    }
}
