/*
 * Binds machine metadata and its expiring value cache as singletons built by their providers, and
 * declares the two qualified sets of metadata maps that other modules contribute to.
 */
package com.appdynamics.agent.sim.metadata;

import com.google.common.cache.Cache;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.Multibinder;

import java.util.Map;

/**
 * Guice module for the machine metadata
 */
public class MachineMetadataModule extends AbstractModule {

    @Override
    protected void configure() {
        // Singleton scope makes the provider build one metadata object for the whole injector.
        bind(MachineMetadata.class).toProvider(MachineMetadataProvider.class).in(Scopes.SINGLETON);

        // Keys are metadata names; the qualifier keeps this cache apart from any other
        // Cache<String, Object> binding.
        bind(new TypeLiteral<Cache<String, Object>>() {})
                .annotatedWith(MachineMetadataCache.class)
                .toProvider(MachineMetadataCacheProvider.class)
                .in(Scopes.SINGLETON);

        // Declared so that the provider receives empty sets when no module contributes metadata.
        Multibinder.newSetBinder(binder(), new TypeLiteral<Map<String, Object>>() {}, InitialMachineMetadata.class);
        Multibinder.newSetBinder(binder(), new TypeLiteral<Map<String, Object>>() {}, PermanentMachineMetadata.class);
    }
}
