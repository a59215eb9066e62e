/*
 * Guice module that wires the light-agent monitoring chain as singletons: the @LightAgent data set
 * feeds the @LightAgent category tree, the tree feeds the filter provider, and the filter goes
 * into the category metrics service factory.
 */
package com.appdynamics.agent.sim.lightagent;

import com.appdynamics.agent.sim.dmm.CategoryFilter;
import com.appdynamics.agent.sim.dmm.CategoryTree;
import com.appdynamics.agent.sim.dmm.MetricCategoryDataSet;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;

public class LightAgentDmmModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(MetricCategoryDataSet.class).annotatedWith(LightAgent.class).to(LightAgentMetricCategoryDataSet.class).in(Scopes.SINGLETON);
        bind(CategoryTree.class).annotatedWith(LightAgent.class).to(LightAgentCategoryTreeImpl.class).in(Scopes.SINGLETON);
        bind(CategoryFilter.class).annotatedWith(LightAgent.class).toProvider(LightAgentCategoryFilterProvider.class).in(Scopes.SINGLETON);
        // The binding is unqualified, so any injection of LightAgentMetricServiceFactory gets the
        // filtering factory.
        bind(LightAgentMetricServiceFactory.class).to(LightAgentCategoryMetricsServiceFactory.class).in(Scopes.SINGLETON);
    }
}
