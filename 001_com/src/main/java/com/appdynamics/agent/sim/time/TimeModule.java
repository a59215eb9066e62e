package com.appdynamics.agent.sim.time;

import com.google.common.base.Ticker;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;

/**
 * Binds the sources of time used by the agent.
 */
public class TimeModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(Ticker.class).annotatedWith(DefaultTicker.class).toInstance(Ticker.systemTicker());
        bind(AgentTimeSupplier.class).in(Scopes.SINGLETON);
    }
}
