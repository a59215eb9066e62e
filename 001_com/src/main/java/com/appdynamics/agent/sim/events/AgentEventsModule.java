/*
 * Binds the events service to one DefaultEventsService per injector, so every injection point of
 * EventsService gets the same object.
 */
package com.appdynamics.agent.sim.events;

import com.appdynamics.sim.agent.extensions.api.events.EventsService;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;

public class AgentEventsModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(EventsService.class).to(DefaultEventsService.class).in(Scopes.SINGLETON);
    }
}
