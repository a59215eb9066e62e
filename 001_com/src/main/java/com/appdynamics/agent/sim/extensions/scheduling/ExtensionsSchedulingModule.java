/*
 * Wires extension scheduling into Guice: a singleton Scheduler, a singleton
 * ScheduledExecutorService under the ExtensionsScheduling qualifier, and a bindings provider that
 * receives each extension's own binder and puts the one shared Scheduler into it. The provider
 * gets that Scheduler through injection, so the instance handed to extensions is the singleton
 * bound here.
 */
package com.appdynamics.agent.sim.extensions.scheduling;

import com.appdynamics.sim.agent.extensions.api.scheduling.Scheduler;
import com.appdynamics.voltron.extensions.ExtensionBindingsProvider;
import com.appdynamics.voltron.extensions.ExtensionFrameworkBindingUtils;
import com.google.inject.AbstractModule;
import com.google.inject.Binder;
import com.google.inject.Inject;
import com.google.inject.Scopes;

import java.util.concurrent.ScheduledExecutorService;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ExtensionsSchedulingModule extends AbstractModule {


    @Override
    protected void configure() {

        ExtensionFrameworkBindingUtils.bindExtensionBindingsProvider(binder()).to(SchedulingBindingsProvider.class);

        // Singleton scope is what makes every extension receive the same Scheduler object through
        // the provider below.
        bind(Scheduler.class)
            .to(DefaultScheduler.class)
            .in(Scopes.SINGLETON);

        bind(ScheduledExecutorService.class)
            .annotatedWith(ExtensionsScheduling.class)
            .to(ManagedScheduledThreadPool.class)
            .in(Scopes.SINGLETON);
    }

    private static class SchedulingBindingsProvider implements ExtensionBindingsProvider {

        private final Scheduler scheduler;

        @Inject
        private SchedulingBindingsProvider(Scheduler scheduler) {
            this.scheduler = scheduler;
        }

        @Override
        public void configure(String extensionId, Binder extensionBinder) {
            // The extensionId is not used, so every extension gets the identical instance.
            extensionBinder.bind(Scheduler.class).toInstance(scheduler);
            // The second binding lets an extension inject the same Scheduler with or without the
            // CollectorProcess qualifier.
            extensionBinder.bind(Scheduler.class).annotatedWith(CollectorProcess.class).toInstance(scheduler);
        }
    }

}
