package com.appdynamics.agent.sim.legacy;

import com.appdynamics.agent.sim.monitor.annotations.MonitorOutputHandlers;
import com.appdynamics.sim.common.biz.shared.machines.AgentRegistrationConfig;
import com.appdynamics.voltron.configuration.DynamicConfigurationClientModule;
import com.google.common.base.Optional;
import com.google.common.base.Throwables;
import com.google.inject.AbstractModule;
import com.google.inject.Provider;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.google.inject.multibindings.Multibinder;
import com.fenvetra.ee.agent.commonservices.eventgeneration.IEventGenerationService;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.IMetricReporterFactory;
import com.fenvetra.ee.agent.commonservices.timeskewhandling.spi.IControllerTimeSkewHandler;
import com.fenvetra.ee.agent.systemagent.LegacyRegistrationState;
import com.fenvetra.ee.agent.systemagent.SystemAgent;
import com.fenvetra.ee.agent.systemagent.SystemAgentName;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.managed.IMonitorOutputHandler;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.managed.ISystemAgentMetricSenderFactory;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.managed.SystemAgentMetricSenderFactory;
import com.fenvetra.ee.agent.systemagent.task.classloading.CompatibilityClassLoaderModule;
import com.fenvetra.ee.agent.util.scrub.ISensitiveDataScrubber;
import com.fenvetra.ee.agent.util.scrub.MachineAgentSensitiveDataScrubber;
import com.fenvetra.ee.util.httpclient.SimpleHttpClientWrapper;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;

import java.util.concurrent.Callable;

import lombok.extern.slf4j.Slf4j;

/**
 * Wires the SystemAgent and its legacy registration handling into Guice; several bindings are
 * taken from inside the single SystemAgent instance.
 */
@Slf4j
public class LegacyAgentModule extends AbstractModule {

    // Some components of the SystemAgent may not be available immediately, so lookups of them are
    // retried every WAIT_TIME ms for at most MAX_WAIT_TIME ms (by default 25 seconds).
    private static final long MAX_WAIT_TIME = Long.getLong("appdynamics.machine.agent.legacy.maxWaitTimeMillis", 25000L);
    /**
     * With the defaults, a lookup makes at most 25000 / 500 = 50 attempts and sleeps 500 ms after
     * each miss.
     */
    private static final long WAIT_TIME = Long.getLong("appdynamics.machine.agent.legacy.retryTimeMillis", 500L);

    @Override
    protected void configure() {
        bind(String.class).annotatedWith(SystemAgentName.class).toInstance("Machine Agent");
        bind(ISensitiveDataScrubber.class).to(MachineAgentSensitiveDataScrubber.class);
        // Eager, so the one SystemAgent is built when the injector is created and every provider
        // below reads from that same instance.
        bind(SystemAgent.class).asEagerSingleton();
        bind(ISystemAgentMetricSenderFactory.class).to(SystemAgentMetricSenderFactory.class);

        bind(LegacyAgentRegistrationStateManager.class).to(DefaultLegacyAgentRegistrationStateManager.class);
        bind(LegacyRegistrationState.class).to(DefaultLegacyRegistrationState.class);

        Multibinder.newSetBinder
                (binder(), IMonitorOutputHandler.class, MonitorOutputHandlers.class);

        install(new CompatibilityClassLoaderModule());

        install(new DynamicConfigurationClientModule() {
            @Override
            protected void configureListenersAndValidators() {
                // Registration config updates go to a single listener instance, which hands them
                // to the bound state manager.
                bindConfigListener("_agentRegistrationConfig", AgentRegistrationConfig.class)
                        .to(AgentRegistrationConfigListener.class).in(Scopes.SINGLETON);
                bindInjectableConfig("_agentRegistrationConfig", AgentRegistrationConfig.class,
                        AgentRegistrationConfig.INVALID_CONFIG, true);
            }
        });
    }

    /**
     * Bind a function that provides a {@link IControllerTimeSkewHandler} from the {@link SystemAgent}.
     * The {@link IControllerTimeSkewHandler} may not be available immediately, therefore it is
     * resolved with a retrying lookup.
     *
     * @param agent The injected SystemAgent instance.
     * @return The {@link IControllerTimeSkewHandler} inside the SystemAgent instance.
     */
    @Provides
    private IControllerTimeSkewHandler provideControllerTimeSkewHandler(final SystemAgent agent) {
        return tryUntilNotNull(new Callable<IControllerTimeSkewHandler>() {
            @Override
            public IControllerTimeSkewHandler call() throws Exception {
                return agent.getSkewHandler();
            }
        });
    }

    /**
     * Bind a function that provides the {@link IMetricReporterFactory} from the inner components of the {@link SystemAgent}.
     * The lookup is retried until the whole chain of components is available.
     *
     * @param agent The injected SystemAgent instance.
     * @return The {@link IMetricReporterFactory} inside the SystemAgent instance.
     */
    @Provides
    private IMetricReporterFactory provideMetricReporterFactory(final SystemAgent agent) {
        return tryUntilNotNull(new Callable<IMetricReporterFactory>() {
            @Override
            public IMetricReporterFactory call() throws Exception {
                return agent.getAgentMonitorManager().getNodeMonitorManager()
                        .getManagedMonitorDelegate().getMetricService().getMetricReporterFactory();
            }
        });
    }

    /**
     * Bind a function that provides the {@link IEventGenerationService} from the inner components of the {@link SystemAgent}.
     * The lookup is retried until the whole chain of components is available.
     *
     * @param agent The injected SystemAgent instance.
     * @return The {@link IEventGenerationService} inside the SystemAgent instance.
     */
    @Provides
    private IEventGenerationService provideEventGenerationService(final SystemAgent agent) {
        return tryUntilNotNull(new Callable<IEventGenerationService>() {
            @Override
            public IEventGenerationService call() throws Exception {
                return agent.getAgentMonitorManager().getNodeMonitorManager().getManagedMonitorDelegate().getEventService();
            }
        });
    }

    /**
     * Bind a function that provides the {@link IAgentScheduledExecutorService} from the inner components of the {@link SystemAgent}
     * in a lazy-loading fashion.
     *
     * @param agent The injected SystemAgent instance.
     * @return The {@link IAgentScheduledExecutorService} inside the SystemAgent instance.
     */
    @Provides
    private IAgentScheduledExecutorService provideAgentSchedulerService(final SystemAgent agent) {
        return tryUntilNotNull(new Callable<IAgentScheduledExecutorService>() {
            @Override
            public IAgentScheduledExecutorService call() throws Exception {
                return agent.getScheduler();
            }
        });
    }

    /**
     * Provides the {@link SimpleHttpClientWrapper} of the {@link SystemAgent} instance.
     *
     * @param agent The injected SystemAgent instance.
     * @return The {@link SimpleHttpClientWrapper} of the SystemAgent instance.
     */
    @Provides
    private SimpleHttpClientWrapper provideSimpleHttpClientWrapper(final SystemAgent agent) {
        // Returned directly, without a retrying lookup.
        return agent.getHttpClientWrapper();
    }

    /**
     * Calls the getter until it returns non-null. A NullPointerException, such as one from a chain
     * of components not yet created, counts as a miss and is retried. Any other exception is
     * rethrown at once, with checked ones wrapped as unchecked. Throws IllegalStateException when
     * attempts run out, on interrupt, or at once if MAX_WAIT_TIME is not positive.
     */
    private <T> T tryUntilNotNull(final Callable<T> getter) {
        for (long time = MAX_WAIT_TIME; time > 0; time -= WAIT_TIME) {
            try {
                final T obj = getter.call();
                if (obj != null) {
                    return obj;
                }
            } catch (NullPointerException e) {
                if (time <= 0) {
                    throw e;
                }
            } catch (Exception e) {
                throw Throwables.propagate(e);
            }
            try {
                Thread.sleep(WAIT_TIME);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        throw new IllegalStateException("Could not load dependency.");
    }

    /**
     * Reads the current config on every injection, since this provider method has no scope.
     */
    @Provides
    @MachineId
    private Optional<Long> provideLegacyMachineId(
            Provider<AgentRegistrationConfig> agentRegistrationConfigProvider) {

        final AgentRegistrationConfig agentRegistrationConfig = agentRegistrationConfigProvider.get();

        final String machineInstanceEntityId = agentRegistrationConfig.getMachineInstanceEntityId();
        // Null, empty or "0" means no machine ID and maps to absent; any other value must parse as a long.
        if (machineInstanceEntityId != null && !machineInstanceEntityId.isEmpty() && !"0".equals(machineInstanceEntityId)) {
            return Optional.of(Long.parseLong(machineInstanceEntityId));
        }
        return Optional.absent();
    }

    @Provides
    @AccountKey
    private Optional<String> provideAccountKey(
            Provider<AgentRegistrationConfig> agentRegistrationConfigProvider) {

        final AgentRegistrationConfig agentRegistrationConfig = agentRegistrationConfigProvider.get();
        // A null account key maps to absent; an empty key stays present here.
        return Optional.fromNullable(agentRegistrationConfig.getAccountKey());
    }
}
