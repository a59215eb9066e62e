/*
 * Owns the agent's main system, which is a child framework context built from Guice modules chosen
 * by the enabled features. Configuration listeners call the apply overloads. These compare each
 * update against the current state and hand any restart to the system scheduler, so the caller is
 * never blocked. Each restart runs under one lock: stop the current context, swap in the features,
 * then start a new context. After destroy has run, start returns without building anything.
 */
package com.appdynamics.agent.sim.main;

import com.appdynamics.agent.sim.common.SimMachineIdsModule;
import com.appdynamics.agent.sim.dmm.AgentDynamicMonitoringModule;
import com.appdynamics.agent.sim.events.AgentEventsModule;
import com.appdynamics.agent.sim.extensions.AgentExtensionsModule;
import com.appdynamics.agent.sim.legacy.LegacyAgentModule;
import com.appdynamics.agent.sim.lightagent.LightAgentDmmModule;
import com.appdynamics.agent.sim.lightagent.LightAgentNonDmmModule;
import com.appdynamics.agent.sim.lightagent.LightSystemAgentModule;
import com.appdynamics.agent.sim.metrics.AgentDynamicMonitoringMetricsModule;
import com.appdynamics.agent.sim.metrics.AgentMetricsModule;
import com.appdynamics.agent.sim.monitor.MonitorModule;
import com.appdynamics.agent.sim.sam.SamModule;
import com.appdynamics.agent.sim.scheduling.annotations.SystemScheduler;
import com.appdynamics.sim.common.biz.shared.machines.AgentRegistrationConfig;
import com.appdynamics.sim.common.biz.shared.machines.Features;
import com.appdynamics.sim.common.biz.shared.machines.TransientFeatures;
import com.appdynamics.voltron.FrameworkBootstrap;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.google.inject.Injector;

import java.util.concurrent.ScheduledExecutorService;

import javax.annotation.PreDestroy;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SecondStageSystem {
    @Setter(value = AccessLevel.PACKAGE) @VisibleForTesting
    private volatile Features enabledFeatures;
    private final ScheduledExecutorService executorService;
    private final Injector bootstrapInjector;
    private final FrameworkBootstrap.Factory bootstrapFactory;
    /**
     * Null while nothing is running; start builds a new context only when this is null, and stop
     * sets it back to null.
     */
    private volatile FrameworkBootstrap.Context context;

    private volatile boolean destroyed;
    /**
     * 0 means no machine id has been seen yet, so the first registration config never triggers a
     * reset.
     */
    private volatile long prevMieId;
    private final Object lock = new Object[0];

    @Inject
    SecondStageSystem(@SystemScheduler ScheduledExecutorService executorService,
                      Injector bootstrapInjector, FrameworkBootstrap.Factory bootstrapFactory) {
        this.executorService = executorService;
        this.bootstrapInjector = bootstrapInjector;
        this.bootstrapFactory = bootstrapFactory;
        enabledFeatures = Features.EMPTY;
        destroyed = false;
        prevMieId = 0L;
    }

    /**
     * Restarts the main system in the background when the features have changed.
     */
    void apply(@NonNull Features newFeatures) {
        log.debug("Applying config {}", newFeatures);
        if (!enabledFeatures.equals(newFeatures)) {
            log.debug("Features changed from {} to {}", enabledFeatures, newFeatures);
            loadFeaturesInBackground(newFeatures);
        } else {
            log.debug("No changes to apply.");
        }
    }

    void apply(@NonNull AgentRegistrationConfig agentRegistrationConfig) {
        // A machine instance entity id that is not a decimal long makes parseLong throw
        // NumberFormatException.
        long mieId = Long.parseLong(agentRegistrationConfig.getMachineInstanceEntityId());
        // Example: ids 5 then 7 with features enabled cause a reload; 0 then 7 only records 7; 7
        // then 7 does nothing.
        if (prevMieId != 0L && mieId != prevMieId && !enabledFeatures.getFeatures().isEmpty()) {
            log.debug("Machine ID has changed from {} to {}. Resetting the agent.", prevMieId, mieId);
            reloadCurrentFeaturesInBackground();
        }
        prevMieId = mieId;
    }

    void apply(@NonNull TransientFeatures transientFeatures) {
        // Any non-empty transient set restarts the system with the same features, because
        // enabledFeatures itself is not changed.
        if (!transientFeatures.getFeatures().isEmpty()) {
            log.debug("Transient features are detected. Resetting the agent.");
            reloadCurrentFeaturesInBackground();
        }
    }

    boolean hasFeature(String feature) {
        return enabledFeatures.has(feature);
    }

    /**
     * Loads the features on the system scheduler instead of the calling thread.
     */
    private void loadFeaturesInBackground(final Features newFeatures) {
        executorService.submit(new Runnable() {
            public void run() {
                loadFeatures(newFeatures);
            }
        });
    }

    /**
     * Restarts on the system scheduler with the features enabled at the time the task runs.
     */
    private void reloadCurrentFeaturesInBackground() {
        executorService.submit(new Runnable() {
            public void run() {
                // Reading enabledFeatures inside the lock picks up the value left by any load that
                // finished first; the lock is reentrant, so loadFeatures can take it again.
                synchronized (lock) {
                    loadFeatures(enabledFeatures);
                }
            }
        });
    }

    /**
     * Stops the running system and starts it again with the given features.
     */
    private void loadFeatures(Features newFeatures) {
        synchronized (lock) {
            // Stopping first leaves context null, which start needs before it builds a new
            // context.
            stop();
            log.debug("Starting main with changed features.");
            enabledFeatures = newFeatures;
            start();
            log.debug("Finished starting new main system.");
        }
    }

    @VisibleForTesting
    void start() {
        // Once destroy has run, loadFeatures still records the new features but nothing is
        // started.
        if (destroyed) {
            log.debug("Tried to start main system after it was already destroyed.");
            return;
        }
        if (context == null) {
            log.info("Starting main system with features {}", enabledFeatures);
            // Returning with EMPTY leaves context null, so the next restart can start normally.
            if (enabledFeatures.equals(Features.EMPTY)) {
                log.info("Not starting main system since no features specified with reason: " +
                        enabledFeatures.getReason().getMessage());
                return;
            }
            FrameworkBootstrap bootstrap = bootstrapFactory.make()
                .requireExplictBindings()
                .setParentInjector(bootstrapInjector);

            // "basic" alone, or "sim" without "dmm", gets legacy metrics and the light agent
            // non-DMM module; "sim" with "dmm" gets the dynamic monitoring and light agent DMM
            // modules; "dmm" without "sim" counts as non-DMM. With neither "basic" nor "sim", no
            // modules are added here.
            if (enabledFeatures.has("basic") || enabledFeatures.has("sim")) {
                addBasicModules(bootstrap);

                if (enabledFeatures.has("dmm") &&
                        enabledFeatures.has("sim")) {
                    addDynamicMonitoringModules(bootstrap);
                    addLightAgentDmmModules(bootstrap);
                } else {
                    addNonDynamicMonitoringMetricModule(bootstrap);
                    addLightAgentNonDmmModules(bootstrap);
                }
            }

            if (enabledFeatures.has("sim")) {
                addSimModules(bootstrap);
            }

            // Assigning context marks the system as running, so a later stop shuts this bootstrap
            // down.
            context = bootstrap.start();
        }
    }

    private static void addLightAgentNonDmmModules(FrameworkBootstrap bootstrap) {
        log.debug("Installing modules needed by light agent with dynamic monitoring disabled");
        bootstrap.add(new LightAgentNonDmmModule());
    }

    @PreDestroy
    private void destroy() {
        // quietly ignore further attempts to start.
        destroyed = true;
        stop();
    }

    private void stop() {
        synchronized (lock) {
            // With nothing running this does nothing, so destroy and every load can call it
            // whatever the current state.
            if (context != null) {
                log.info("Stopping main system with features {}.", enabledFeatures);
                context.stop();
                context = null;
            }
        }
    }

    private static void addBasicModules(FrameworkBootstrap bootstrap) {
        log.debug("Installing modules needed for the machine agent");
        bootstrap
                .add(new LegacyAgentModule())
                .add(new AgentExtensionsModule())
                .add(new AgentEventsModule())
                .add(new LightSystemAgentModule())
                .add(new SimMachineIdsModule());
    }

    private static void addLightAgentDmmModules(FrameworkBootstrap bootstrap) {
        log.debug("Installing modules needed by light agent with dynamic monitoring enabled");
        bootstrap.add(new LightAgentDmmModule());
    }

    private static void addDynamicMonitoringModules(FrameworkBootstrap bootstrap) {
        log.debug("Installing Dynamic Monitoring Modules");
        bootstrap.add(new AgentDynamicMonitoringModule());
        bootstrap.add(new AgentDynamicMonitoringMetricsModule());
    }

    private static void addNonDynamicMonitoringMetricModule(FrameworkBootstrap bootstrap) {
        log.debug("Installing legacy agent metrics modules");
        bootstrap.add(new AgentMetricsModule());
    }

    private void addSimModules(FrameworkBootstrap bootstrap) {
        log.debug("Installing SIM modules");
        bootstrap
                .add(new MonitorModule())
                .add(new SamModule());
    }
}
