/*
 * Guice bindings for dynamic monitoring mode: one shared mode manager, a mode task created
 * eagerly, a category tree built once from the initial and overriding data sets, a filter that
 * reads that tree, and one read-write lock qualified with @Dmm.
 */
package com.appdynamics.agent.sim.dmm;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.google.inject.Singleton;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AgentDynamicMonitoringModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(DynamicMonitoringModeManager.class).in(Scopes.SINGLETON);
        bind(DynamicMonitoringModeTask.class).asEagerSingleton();

        // Build tree from the default data set.
        bind(MetricCategoryDataSet.class).annotatedWith(InitialDataSet.class).to(DefaultMetricCategoryDataSet.class).in(Scopes.SINGLETON);
        // Unscoped, so each injection point gets a fresh instance.
        bind(MetricCategoryDataSet.class).annotatedWith(OverridingDataSet.class).to(FileMetricOverriderDataSet.class);

        bind(CategoryTree.class).to(CategoryTreeImpl.class).in(Scopes.SINGLETON);
        bind(CategoryFilter.class).to(CategoryFilterImpl.class);
    }

    @Provides
    @Dmm
    @Singleton
    ReadWriteLock provideMachineIdToDmmModeLock() {
        return new ReentrantReadWriteLock();
    }
}
