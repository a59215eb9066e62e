/*
 * Binds SimMachineIdsSupplier as a singleton, so every injection point shares one instance.
 */
package com.appdynamics.agent.sim.common;

import com.google.inject.AbstractModule;
import com.google.inject.Scopes;

public class SimMachineIdsModule extends AbstractModule {

  @Override
  protected void configure() {
    bind(SimMachineIdsSupplier.class).in(Scopes.SINGLETON);
  }

}
