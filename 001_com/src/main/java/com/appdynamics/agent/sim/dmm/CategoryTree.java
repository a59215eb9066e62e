package com.appdynamics.agent.sim.dmm;

import com.google.common.base.Optional;

import java.util.List;

/**
 * This class builds a trie data structure using metric names. The tree can be used to get categories of a particular
 * metric.
 */
public interface CategoryTree {

    /**
     * This function assigns a non-null currentTreeRoot to CategoryTree. The categories of a metric can only be
     * retrieved after the tree is built.
     *
     * @param originalCategoryDataSet is the base data set the tree is built from.
     */
    void buildTree(MetricCategoryDataSet originalCategoryDataSet, MetricCategoryDataSet... optionalCategoryDataSet);

    /**
     * Given the metric name, this function looks up the tree and finds the category that the metric belongs.
     *
     * @param metricName is the name of the metric we want to find the category of.
     * @return An Optional containing a List of all categories this metric belongs to. Absent Optional if no such
     * metric exists in the tree.
     */
    Optional<List<Integer>> findCategories(String metricName);
}
