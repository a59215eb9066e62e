package com.appdynamics.agent.sim.log;

import com.google.inject.AbstractModule;
import com.fenvetra.ee.util.log4j.Log4JLoggerFactory;

/**
 * Binds Log4JLoggerFactory to a single shared instance obtained from Log4JFactoryProvider.
 */
public class Log4JFactoryModule extends AbstractModule
{
    @Override
    protected void configure()
    {
        // Eager, so the logger factory is created as soon as the injector starts.
        bind(Log4JLoggerFactory.class).toProvider(Log4JFactoryProvider.class).asEagerSingleton();
    }
}
