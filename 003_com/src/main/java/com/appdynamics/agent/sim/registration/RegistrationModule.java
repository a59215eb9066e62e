/*
 * Wires registration: the host id and machine name strings, the single shared machine properties
 * instance seeded with build properties, and the registration task, which is created eagerly and
 * also added to the ILifecycleObject set.
 */
package com.appdynamics.agent.sim.registration;

import com.appdynamics.agent.sim.registration.annotations.HostId;
import com.appdynamics.agent.sim.registration.annotations.MachineName;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.Multibinder;
import com.fenvetra.ee.agent.systemagent.ILifecycleObject;

import java.util.Map;

public class RegistrationModule extends AbstractModule {

    @Override
    protected void configure() {
        // Registration
        bind(RegistrationTask.class).asEagerSingleton();

        bind(String.class).annotatedWith(HostId.class).toProvider(HostIdProvider.class).in(Scopes.SINGLETON);
        bind(String.class).annotatedWith(MachineName.class).toProvider(MachineNameProvider.class).in(Scopes.SINGLETON);
        bind(IMachineProperties.class).to(MachineProperties.class).in(Scopes.SINGLETON);
        // Other modules can add more maps to this same annotated set, and MachineProperties merges
        // all of them.
        Multibinder.newSetBinder(binder(), new TypeLiteral<Map<String, String>>() {
        }, InitialMachineProperties.class).addBinding().toProvider(MachineAgentBuildPropertiesProvider.class);

        // Because RegistrationTask is bound as a singleton above, this set entry resolves to that
        // same instance rather than creating a second one.
        Multibinder.newSetBinder(binder(), ILifecycleObject.class).addBinding().to(RegistrationTask.class);
    }
}
