package com.appdynamics.agent.sim.scheduling;

import com.appdynamics.agent.sim.scheduling.annotations.SystemScheduler;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;

import java.util.concurrent.ScheduledExecutorService;

public class SchedulerModule extends AbstractModule {

    @Override
    protected void configure() {
        // Singleton, so every system task shares the one system thread and runs in order.
        bind(ScheduledExecutorService.class).annotatedWith(SystemScheduler.class)
                .toProvider(SystemSchedulerProvider.class).in(Scopes.SINGLETON);
    }
}
