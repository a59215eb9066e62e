/*
 * Wires service availability monitoring into Guice. One singleton SamCheckerTaskRegistryImpl backs
 * both SamCheckerTaskRegistry and SamTaskDataProvider. The tasks the monitor adds through the
 * registry are therefore the same ones the state and event services read.
 */
package com.appdynamics.agent.sim.sam;

import com.appdynamics.agent.sim.sam.checker.CheckerModule;
import com.appdynamics.agent.sim.sam.validator.RuleModule;
import com.appdynamics.sim.common.rest.sam.SamTargetStateDto;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.extern.slf4j.Slf4j;

/**
 * Bindings for service availability monitoring and its scheduled tasks.
 */
@Slf4j
public class SamModule extends AbstractModule {

    @Override protected void configure() {
        install(new RuleModule());
        install(new CheckerModule());
        // Eager binding builds the monitor when the injector is created, not on first request.
        bind(ServiceAvailabilityMonitor.class).asEagerSingleton();
        bind(StateService.class).in(Singleton.class);
        bind(SamEventService.class).in(Singleton.class);

        bind(SamCheckerTaskRegistryImpl.class).in(Singleton.class);
        bind(SamCheckerTaskRegistry.class).to(SamCheckerTaskRegistryImpl.class);
        bind(SamTaskDataProvider.class).to(SamCheckerTaskRegistryImpl.class);
    }

    @Provides @Singleton public Map<Long, SamTargetStateDto> getHealthMap(){
        return new ConcurrentHashMap<Long, SamTargetStateDto>();
    }
}
