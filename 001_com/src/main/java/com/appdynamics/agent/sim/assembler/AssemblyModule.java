/*
 * Guice module that creates the single GlobalAssembly eagerly at injector startup.
 */
package com.appdynamics.agent.sim.assembler;

import com.google.inject.AbstractModule;

public class AssemblyModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(GlobalAssembly.class).asEagerSingleton();
    }
}
