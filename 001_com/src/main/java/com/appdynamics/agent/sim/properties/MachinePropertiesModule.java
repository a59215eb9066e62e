/*
 * Wires up machine properties in Guice: one MachineProperties built from a singleton expiring
 * cache and two annotated sets of property maps, initial and permanent, each filled by the listed
 * providers. The CPU license provider also gets its own annotated singleton binding, and the
 * license monitor is created eagerly.
 */
package com.appdynamics.agent.sim.properties;

import com.appdynamics.agent.sim.registration.MachineAgentHostnameProvider;
import com.appdynamics.agent.sim.registration.MachineAgentMachineTypeProvider;
import com.appdynamics.sim.agent.extensions.api.machines.MachineProperties;
import com.google.common.cache.Cache;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.Multibinder;

import java.util.Map;

/**
 * Guice module for a machine agent properties
 */
public class MachinePropertiesModule extends AbstractModule {

    @Override
    protected void configure() {
        // Singleton scope means the provider's get() runs once and every injection point shares
        // one MachineProperties.
        bind(MachineProperties.class).toProvider(MachinePropertiesProvider.class).in(Scopes.SINGLETON);

        bind(new TypeLiteral<Cache<String, String>>() {})
                .annotatedWith(MachinePropertyCache.class)
                .toProvider(MachinePropertyCacheProvider.class)
                .in(Scopes.SINGLETON);

        // Each addBinding adds one map to the set injected with @InitialMachineProperties; the
        // license CPU counts enter machine properties through this route.
        Multibinder<Map<String, String>> initialPropsBinder = Multibinder.newSetBinder(binder(),
                new TypeLiteral<Map<String, String>>() {}, InitialMachineProperties.class);
        initialPropsBinder.addBinding().toProvider(MachineAgentBuildPropertiesProvider.class);
        initialPropsBinder.addBinding().toProvider(MachineAgentDefaultPropertiesProvider.class);
        initialPropsBinder.addBinding().toProvider(MachineAgentMachineTypeProvider.class);
        initialPropsBinder.addBinding().toProvider(MachineAgentHostnameProvider.class);
        initialPropsBinder.addBinding().toProvider(MachineLicensePropertiesProvider.class);


        Multibinder<Map<String, String>> permanentPropsBinder = Multibinder.newSetBinder(binder(),
                new TypeLiteral<Map<String, String>>() {}, PermanentMachineProperties.class);
        permanentPropsBinder.addBinding().toProvider(MachineAgentInstallPropertiesProvider.class);

        bind(MachineLicensePropertiesProvider.class)
                .annotatedWith(MonitoredMachineProperties.class)
                .to(MachineLicensePropertiesProvider.class)
                .in(Scopes.SINGLETON);

        // Eager, so the monitor is built when the injector is created rather than on first
        // request.
        bind(MachineLicensePropertiesMonitor.class).asEagerSingleton();
    }
}
