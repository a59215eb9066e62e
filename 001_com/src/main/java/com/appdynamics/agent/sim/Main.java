/*
 * Starts the machine agent as a FrameworkApplication and turns startup failures into a short
 * console message plus a full stack trace. startSafe runs start(); on any Throwable it prints a
 * reason taken from the first Guice error message when one exists, writes the trace to
 * startup.log, and rethrows. getApplicationModules supplies the fixed set of Guice modules that
 * the bootstrap from buildBootstrap assembles.
 */
package com.appdynamics.agent.sim;

import com.appdynamics.agent.sim.assembler.AssemblyModule;
import com.appdynamics.agent.sim.client.ControllerClientModule;
import com.appdynamics.agent.sim.configuration.AgentConfigurationModule;
import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfigurationModule;
import com.appdynamics.agent.sim.configuration.main.MainConfigurationProviderModule;
import com.appdynamics.agent.sim.docker.DockerBootstrapModule;
import com.appdynamics.agent.sim.encryption.EncryptionModule;
import com.appdynamics.agent.sim.k8s.K8sLabelModule;
import com.appdynamics.agent.sim.log.Log4JFactoryModule;
import com.appdynamics.agent.sim.log.SimAgentRepetitiveLoggingModule;
import com.appdynamics.agent.sim.main.SecondStageModule;
import com.appdynamics.agent.sim.metadata.MachineMetadataModule;
import com.appdynamics.agent.sim.properties.MachinePropertiesModule;
import com.appdynamics.agent.sim.registration.RegistrationModule;
import com.appdynamics.agent.sim.scheduling.SchedulerModule;
import com.appdynamics.agent.sim.tags.MachineTagsModule;
import com.appdynamics.agent.sim.time.TimeModule;
import com.appdynamics.voltron.FrameworkApplication;
import com.appdynamics.voltron.FrameworkBootstrap;
import com.appdynamics.voltron.serialization.SimDtoSerializationModule;
import com.appdynamics.voltron.utils.overrides.OverriderModule;
import com.google.inject.CreationException;
import com.google.inject.Module;
import com.google.inject.spi.Message;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.validation.ConstraintViolationException;

public class Main extends FrameworkApplication {
	private final static String STARTUP_LOG_FILE = "startup.log";
	/**
	 * This instant is captured once, when Main is constructed, so the console lines stamp
	 * construction time. Only startup.log gets a fresh new Date() at failure time.
	 */
	Date date = new Date( );
	SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss.SSS");

	public void startSafe() {
		try {
			start();
		} catch (Throwable e) {
			if (e instanceof CreationException) {
				// A Guice CreationException can aggregate several messages, but only the first one
				// is used for the console text.
				Message error = ((CreationException)e).getErrorMessages().iterator().next();
				// Validation and I/O causes are printed bare, with no timestamp or prefix. Every
				// other case goes through handleUnknownException, which adds both.
				if (error.getCause() instanceof ConstraintViolationException || error.getCause() instanceof IOException) {
					System.err.println(error.getCause().getLocalizedMessage());
				}
				else if (error.getCause() != null) {
					handleUnknownException(error.getCause().getLocalizedMessage());
				}
				else {
					// With no cause attached, the Guice message text is the only description
					// available.
					handleUnknownException(error.getMessage());
				}
			}
			else {
				handleUnknownException(e.getLocalizedMessage());
			}
			System.err.println(" "+format.format(date)+" Please see " + STARTUP_LOG_FILE + " in the current working directory for details.");
			// FileOutputStream truncates any earlier startup.log, so the file holds only the
			// latest failure. PrintWriter does not throw on write errors, so the catch below is
			// reached only when the file cannot be opened.
			try (PrintWriter pw = new PrintWriter(new FileOutputStream(STARTUP_LOG_FILE))) {
				pw.println(new Date());
				e.printStackTrace(pw);
			} catch (IOException e2) {
				System.err.println(" "+format.format(date)+" Could not log exception details to startup file. Showing on the console instead.");
				// The logging failure is attached as a suppressed exception, so it appears with
				// e's trace when e is rethrown.
				e.addSuppressed(e2);
			}
			throw e;
		}
	}

	private void handleUnknownException(String msg) {
		System.err.println(" "+format.format(date)+" Could not start up the machine agent due to: " + msg);
	}

	@Override
	protected FrameworkBootstrap buildBootstrap() {
		return super.buildBootstrap().requireExplictBindings();
	}

	/**
	 * A new mutable list is built on each call, so callers may modify it without affecting later
	 * calls.
	 */
	public Collection<Module> getApplicationModules() {
		List<Module> modules = new ArrayList<>();
		modules.add(new Log4JFactoryModule());
		modules.add(new OverriderModule());
		modules.add(new BootstrapConfigurationModule());
		modules.add(new SimAgentRepetitiveLoggingModule());
		modules.add(new RegistrationModule());
		modules.add(new ControllerClientModule());
		modules.add(new TimeModule());
		modules.add(new SchedulerModule());
		modules.add(new MainConfigurationProviderModule());
		modules.add(new SecondStageModule());
		modules.add(new AgentConfigurationModule());
		modules.add(new SimDtoSerializationModule());
		modules.add(new EncryptionModule());
		modules.add(new DockerBootstrapModule());
		modules.add(new MachineMetadataModule());
		modules.add(new MachinePropertiesModule());
		modules.add(new MachineTagsModule());
		modules.add(new K8sLabelModule());
		modules.add(new AssemblyModule());
		return modules;
	}
}
