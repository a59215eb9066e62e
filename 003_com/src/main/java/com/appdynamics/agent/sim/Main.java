/*
 * Starts the machine agent as a framework application. main checks the JVM first, then startSafe
 * runs start, which is inherited from FrameworkApplication. If startup fails, the error is cut
 * down to a short console message, written with its stack trace to startup.log, and rethrown so
 * that main exits with -1. The old system agent module and the bootstrap configuration module are
 * always installed. The scheduler, monitor, controller client, registration and object mapper
 * modules are added only when the SIM flag is on.
 */
package com.appdynamics.agent.sim;

import com.appdynamics.agent.sim.client.ControllerClientModule;
import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfigurationModule;
import com.appdynamics.agent.sim.monitor.MonitorModule;
import com.appdynamics.agent.sim.monitor.annotations.MonitorOutputHandlers;
import com.appdynamics.agent.sim.registration.RegistrationModule;
import com.appdynamics.agent.sim.scheduling.SchedulerModule;
import com.appdynamics.voltron.FrameworkApplication;
import com.google.inject.AbstractModule;
import com.google.inject.CreationException;
import com.google.inject.Module;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.spi.Message;
import com.fenvetra.ee.agent.systemagent.ILifecycleObject;
import com.fenvetra.ee.agent.systemagent.SystemAgent;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.managed.IMonitorOutputHandler;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.validation.ConstraintViolationException;

public class Main extends FrameworkApplication {

    private static final String STARTUP_LOG_FILE = "startup.log";
    private static final String TRUE = "TRUE";

    public static void main(final String[] args) {
        if (!VersionUtils.checkJVMCompatibility()) {
            System.exit(-1);
        }

        try {
            new Main().startSafe();
        } catch (Throwable t) {
            System.exit(-1);
        }
    }

    void startSafe() {
        try {
            start();
        } catch (Throwable e) {
            if (e instanceof CreationException) {
                // Only the first Guice error message reaches the console; the full exception still
                // goes to startup.log.
                Message message = ((CreationException) e).getErrorMessages().iterator().next();
                // Validation and I/O causes are printed as their bare message. Any other cause, or
                // the message itself when there is no cause, gets the generic "Could not start up"
                // prefix.
                if (message.getCause() instanceof ConstraintViolationException || message.getCause() instanceof IOException) {
                    System.err.println(message.getCause().getLocalizedMessage());
                } else if (message.getCause() != null) {
                    handleUnknownException(message.getCause().getLocalizedMessage());
                } else {
                    handleUnknownException(message.getMessage());
                }
            } else {
                handleUnknownException(e.getLocalizedMessage());
            }

            System.err.println("Please see startup.log in the current working directory for details.");

            // FileOutputStream without append truncates the file, so startup.log in the current
            // working directory holds only the latest failure.
            try (final PrintWriter pw = new PrintWriter(new FileOutputStream(STARTUP_LOG_FILE))) {
                pw.println(new Date());
                e.printStackTrace(pw);
            } catch (IOException ioe) {
                System.err.println("Could not log exception details to startup file. Showing on the console instead.");
                // The failed write is kept as a suppressed exception on the one that is rethrown.
                e.addSuppressed(ioe);
            }
            throw e;
        }
    }

    private void handleUnknownException(String msg) {
        System.err.println("Could not start up the machine agent due to: " + msg);
    }

    @Override
    public Collection<Module> getApplicationModules() {
        List<Module> modules = new ArrayList<>();

        modules.add(new OldSystemAgentModule());
        modules.add(new BootstrapConfigurationModule());
        if (isSimEnabled()) {
            modules.add(new SchedulerModule());
            modules.add(new MonitorModule());
            modules.add(new ControllerClientModule());
            modules.add(new RegistrationModule());
            modules.add(new ObjectMapperModule());
        }
        return modules;
    }

    private boolean isSimEnabled() {
        String envVar = System.getenv(EnvironmentVariables.ENV_VAR_SIM_ENABLED);
        // Either source turns SIM on. The env value is compared with "TRUE" ignoring case, and the
        // property is parsed by Boolean.getBoolean; for example, an env value of "yes" alone
        // leaves SIM off.
        return (envVar != null && envVar.equalsIgnoreCase(TRUE)) || Boolean.getBoolean(SystemProperties.PROPERTY_SIM_ENABLED);
    }

    private static class OldSystemAgentModule extends AbstractModule {

        @Override
        protected void configure() {
            bind(SystemAgent.class).asEagerSingleton();
            // Declaring these sets lets Set<ILifecycleObject> and the @MonitorOutputHandlers
            // Set<IMonitorOutputHandler> be injected even when no module adds to them.
            Multibinder.newSetBinder(binder(), ILifecycleObject.class);
            Multibinder.newSetBinder(binder(), IMonitorOutputHandler.class, MonitorOutputHandlers.class);
        }
    }
}
