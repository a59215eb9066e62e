package com.appdynamics.agent.sim.lightagent;

import com.appdynamics.agent.sim.dmm.CategoryTree;
import com.appdynamics.agent.sim.dmm.CategoryTreeImpl;
import com.appdynamics.agent.sim.dmm.MetricCategoryDataSet;
import com.appdynamics.agent.sim.dmm.OverridingDataSet;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.List;

/**
 * This just delegates to an actual category tree.
 * You need this for when you bind an implementation in a Guice module
 *
 * NOTE - you should use the AOP proxy factory to register any class that needs synchronization, rather
 * than this class
 */
class LightAgentCategoryTreeImpl implements CategoryTree {
    private final MetricCategoryDataSet originalCategoryDataSet;
    private final MetricCategoryDataSet overriderCategoryDataSet;
    private final CategoryTreeImpl categoryTreeImpl;

    @Inject
    LightAgentCategoryTreeImpl(@LightAgent MetricCategoryDataSet metricCategoryDataSet, @OverridingDataSet MetricCategoryDataSet overriderDataSet) {
        this.originalCategoryDataSet = metricCategoryDataSet;
        this.overriderCategoryDataSet = overriderDataSet;
        // The wrapped tree receives both data sets here and is built right away, so lookups work
        // from the first call.
        this.categoryTreeImpl = new CategoryTreeImpl(metricCategoryDataSet, overriderDataSet);
        // The light agent data set is the base, and the overriding data set is the only override.
        buildTree(originalCategoryDataSet, overriderCategoryDataSet);
    }

    /**
     * Test constructor that uses the given tree as is and never calls buildTree.
     */
    @VisibleForTesting
    LightAgentCategoryTreeImpl(
            MetricCategoryDataSet metricCategoryDataSet,
            MetricCategoryDataSet overriderDataSet,
            CategoryTreeImpl categoryTree) {
        this.originalCategoryDataSet = metricCategoryDataSet;
        this.overriderCategoryDataSet = overriderDataSet;
        this.categoryTreeImpl = categoryTree;
    }

    @Override
    public void buildTree(MetricCategoryDataSet originalCategoryDataSet, MetricCategoryDataSet... overrideCategoryDataSets) {
        // Passes the data sets through in the given order.
        categoryTreeImpl.buildTree(originalCategoryDataSet, overrideCategoryDataSets);
    }

    @Override
    public Optional<List<Integer>> findCategories(String metricName) {
        // Returns exactly what the wrapped tree returns, absent included.
        return categoryTreeImpl.findCategories(metricName);
    }

}
