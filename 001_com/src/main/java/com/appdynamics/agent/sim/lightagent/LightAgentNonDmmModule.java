/*
 * Guice module that binds LightAgentMetricServiceFactory to one shared
 * LightAgentDefaultMetricsServiceFactory instance.
 */
package com.appdynamics.agent.sim.lightagent;

import com.google.inject.AbstractModule;
import com.google.inject.Scopes;

public class LightAgentNonDmmModule extends AbstractModule {
    protected void configure() {
        bind(LightAgentMetricServiceFactory.class).to(LightAgentDefaultMetricsServiceFactory.class).in(Scopes.SINGLETON);

    }

}
