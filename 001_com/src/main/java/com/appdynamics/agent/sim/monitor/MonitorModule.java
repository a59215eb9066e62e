/*
 * Registers two handlers in the MonitorOutputHandlers set. Multibinder lets other modules add more
 * handlers to the same set without changing this module.
 */
package com.appdynamics.agent.sim.monitor;

import com.appdynamics.agent.sim.monitor.annotations.MonitorOutputHandlers;
import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.managed.IMonitorOutputHandler;

/**
 * Lets monitors report machine properties and the processes of this host through their output lines.
 */
public class MonitorModule extends AbstractModule {
    @Override
    protected void configure() {
        // Binding the set under the qualifier keeps it apart from any unqualified set of
        // IMonitorOutputHandler.
        Multibinder<IMonitorOutputHandler> outputHandlers =
                Multibinder.newSetBinder(binder(), IMonitorOutputHandler.class, MonitorOutputHandlers.class);
        outputHandlers.addBinding().to(MachinePropertyOutputHandler.class);
        outputHandlers.addBinding().to(ProcessPropertyOutputHandler.class);
    }
}
