/*
 * Guice bindings: RegistrationTask is created eagerly, and IRegistrationTaskManager links to that
 * same singleton; AgentConfigFactory stays unscoped.
 */
package com.appdynamics.agent.sim.registration;

import com.appdynamics.agent.sim.dmm.SimMachineIdSupplier;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;

public class RegistrationModule extends AbstractModule{

    protected void configure(){
        bind(RegistrationTask.class).asEagerSingleton();
        bind(SimMachineIdSupplier.class).in(Scopes.SINGLETON);
        bind(AgentConfigFactory.class);
        bind(IRegistrationTaskManager.class).to(RegistrationTask.class).in(Scopes.SINGLETON);
    }
}
