/*
 * Decides whether a metric may be reported under a monitoring mode by looking up its category
 * numbers in the category tree and checking them against the mode's value. ADVANCED_DIAGNOSTIC
 * admits every metric, DIAGNOSTIC also admits KPI metrics, and a metric the tree does not know is
 * rejected.
 */
package com.appdynamics.agent.sim.dmm;

import com.appdynamics.sim.common.rest.dmm.DynamicMonitoringModeAgent;
import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.List;

public class CategoryFilterImpl implements CategoryFilter {

    private final CategoryTree categoryTree;

    @Inject
    public CategoryFilterImpl(CategoryTree categoryTree) {
        this.categoryTree = categoryTree;
    }

    @Override
    public boolean isMetricValidForCurrentCategory(String metricName, DynamicMonitoringModeAgent currentMode) {

        // Checked before the lookup, so names the tree would reject, or would fail to tokenize
        // because of an empty token, still pass in this mode.
        if (currentMode == DynamicMonitoringModeAgent.ADVANCED_DIAGNOSTIC) {
            return true;
        }

        Optional<List<Integer>> categoriesOptional = categoryTree.findCategories(metricName);

        if (categoriesOptional.isPresent()) {
            List<Integer> categoriesList = categoriesOptional.get();

            return categoriesMatchExactly(categoriesList, currentMode)
                    || isCategoryKpiAndModeDiagnostic(categoriesList, currentMode);
        }

        return false;
    }

    private boolean categoriesMatchExactly(List<Integer> categoriesList, DynamicMonitoringModeAgent mode) {
        int modeValue = mode.getModeValue();
        return categoriesList.contains(modeValue);
    }

    /**
     * Example: categories [KPI value] pass in DIAGNOSTIC even though the list lacks DIAGNOSTIC's
     * own value; in any other mode this returns false.
     */
    private boolean isCategoryKpiAndModeDiagnostic(List<Integer> categoriesList, DynamicMonitoringModeAgent mode) {
        if (mode == DynamicMonitoringModeAgent.DIAGNOSTIC) {
            int kpiModeValue = DynamicMonitoringModeAgent.KPI.getModeValue();
            return categoriesList.contains(kpiModeValue);
        }

        return false;
    }
}
