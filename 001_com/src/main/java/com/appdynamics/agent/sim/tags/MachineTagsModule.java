/*
 * Wires tagging into Guice: one shared MachineTags built by MachineTagsProvider, plus eager
 * decider and factory singletons.
 */
package com.appdynamics.agent.sim.tags;

import com.google.common.collect.SetMultimap;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.Multibinder;

import java.util.Map;

public class MachineTagsModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(GlobalTagsConfigsDecider.class).asEagerSingleton();
        bind(MachineTags.class).toProvider(MachineTagsProvider.class).in(Scopes.SINGLETON);
        bind(DefaultMachineTagsFactory.class).asEagerSingleton();
        // Declaring this set binder lets MachineTagsProvider receive an empty set when no module
        // contributes initial maps.
        Multibinder.newSetBinder(binder(), new TypeLiteral<Map<MachineTagMapName, SetMultimap<String, String>>>(){}, InitialMachineTags.class);
    }
    
    
}
