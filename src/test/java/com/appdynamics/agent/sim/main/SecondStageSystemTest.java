/*
 * Checks SecondStageSystem: which module classes it starts for a feature set, and which applied
 * Features, AgentRegistrationConfig or TransientFeatures cause a restart.
 * RecordingBootstrapFactory records each start's module set in started, so its size counts the
 * starts. Restarts run on the single-thread executor, so assertRestarts queues an empty task and
 * waits for it, letting all earlier work finish before counting.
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
import com.appdynamics.sim.common.biz.shared.machines.AgentRegistrationConfig;
import com.appdynamics.sim.common.biz.shared.machines.Features;
import com.appdynamics.sim.common.biz.shared.machines.TransientFeatures;
import com.appdynamics.voltron.RecordingBootstrapFactory;
import com.google.common.collect.ImmutableSet;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SecondStageSystemTest {
    /**
     * Modules that every started feature set includes.
     */
    private static final List<Class<?>> BASIC = List.of(LegacyAgentModule.class, AgentExtensionsModule.class,
            AgentEventsModule.class, LightSystemAgentModule.class, SimMachineIdsModule.class);

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final RecordingBootstrapFactory factory = new RecordingBootstrapFactory();

    @AfterEach
    void stopExecutor() {
        executor.shutdownNow();
    }

    @Test
    void featuresPickTheModules() {
        // "basic" adds metrics and the non-DMM light agents; "sim" with "dmm" swaps in the
        // dynamic-monitoring modules, monitor and SAM; "dmm" beside "basic" changes nothing.
        assertEquals(modules(BASIC, AgentMetricsModule.class, LightAgentNonDmmModule.class), modulesFor("basic"));
        assertEquals(modules(BASIC, AgentDynamicMonitoringModule.class, AgentDynamicMonitoringMetricsModule.class,
                LightAgentDmmModule.class, MonitorModule.class, SamModule.class), modulesFor("sim", "dmm"));
        assertEquals(modules(BASIC, AgentMetricsModule.class, LightAgentNonDmmModule.class), modulesFor("basic", "dmm"));
        // "dmm" alone starts no module from the agent's packages.
        assertEquals(Set.of(), modulesFor("dmm"));

        // No features were ever set, so start records nothing new.
        SecondStageSystem none = new SecondStageSystem(executor, null, factory);
        int starts = factory.started.size();
        none.start();
        assertEquals(starts, factory.started.size(), "no features start no context");
    }

    @Test
    void newFeaturesMachineIdOrTransientFeaturesRestart() throws Exception {
        SecondStageSystem system = new SecondStageSystem(executor, null, factory);
        // Features plus a registration give a single start in total.
        system.apply(new Features(ImmutableSet.of("basic")));
        system.apply(new AgentRegistrationConfig("5", "key"));
        assertRestarts(1);
        // Equal features, the same registration and an empty transient set give no restart.
        system.apply(new Features(ImmutableSet.of("basic")));
        system.apply(new AgentRegistrationConfig("5", "key"));
        system.apply(new TransientFeatures(ImmutableSet.of()));
        assertRestarts(1);
        // A new machine id, a "reset" transient feature and a changed feature set each restart
        // once more, ending at four.
        system.apply(new AgentRegistrationConfig("6", "key"));
        assertRestarts(2);
        system.apply(new TransientFeatures(ImmutableSet.of("reset")));
        assertRestarts(3);
        system.apply(new Features(ImmutableSet.of("basic", "sim")));
        assertRestarts(4);
        assertEquals(true, system.hasFeature("sim"));
    }

    @Test
    void aResetQueuedBehindAFeatureChangeKeepsTheNewFeatures() throws Exception {
        SecondStageSystem system = new SecondStageSystem(executor, null, factory);
        system.apply(new Features(ImmutableSet.of("basic")));
        assertRestarts(1);
        // Blocks the executor, so the feature change and the reset both queue behind this task.
        CountDownLatch registrationTask = new CountDownLatch(1);
        executor.submit(() -> { registrationTask.await(); return null; });
        system.apply(new Features(ImmutableSet.of("basic", "sim")));
        system.apply(new TransientFeatures(ImmutableSet.of("reset")));
        // Once released, the queue yields two restarts, and the last one still has "sim".
        registrationTask.countDown();
        assertRestarts(3);
        assertEquals(true, system.hasFeature("sim"));
    }

    private void assertRestarts(int starts) throws Exception {
        executor.submit(() -> { }).get();
        assertEquals(starts, factory.started.size());
    }

    /**
     * Feature sets are set and started directly, without apply; the last recorded set is kept with
     * classes outside the agent's packages dropped.
     */
    private Set<Class<?>> modulesFor(String... features) {
        SecondStageSystem system = new SecondStageSystem(executor, null, factory);
        system.setEnabledFeatures(new Features(ImmutableSet.copyOf(features)));
        system.start();
        Set<Class<?>> started = new HashSet<>(factory.started.get(factory.started.size() - 1));
        started.removeIf(type -> !type.getPackageName().startsWith("com.appdynamics.agent.sim"));
        return started;
    }

    private static Set<Class<?>> modules(List<Class<?>> base, Class<?>... more) {
        Set<Class<?>> all = new HashSet<>(base);
        all.addAll(List.of(more));
        return all;
    }
}
