/*
 * Guice provider that builds a CategoryFilter over the @LightAgent CategoryTree by wrapping a new
 * CategoryFilterImpl in the delegating LightAgentCategoryFilterImpl.
 */
package com.appdynamics.agent.sim.lightagent;

import com.appdynamics.agent.sim.dmm.CategoryFilter;
import com.appdynamics.agent.sim.dmm.CategoryFilterImpl;
import com.appdynamics.agent.sim.dmm.CategoryTree;
import com.google.inject.Inject;
import com.google.inject.Provider;

/**
 * Provides the light agent CategoryFilter, backed by the light agent category tree
 */
class LightAgentCategoryFilterProvider implements Provider<CategoryFilter> {
    private final CategoryTree categoryTree;

    @Inject
    LightAgentCategoryFilterProvider(@LightAgent CategoryTree categoryTree) {
        this.categoryTree = categoryTree;
    }

    @Override
    public CategoryFilter get() {
        // Each call makes a new filter around the same injected tree; LightAgentDmmModule binds
        // this provider in singleton scope, so there it is called once.
        final CategoryFilterImpl categoryFilter = new CategoryFilterImpl(categoryTree);
        return new LightAgentCategoryFilterImpl(categoryFilter);
    }

}
