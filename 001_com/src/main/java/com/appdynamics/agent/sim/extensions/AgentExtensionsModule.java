/*
 * Wires the agent's extension framework into Guice by installing the extension scheduling, core,
 * REST-client bridge and configuration bridge modules. It also registers a bindings provider that
 * hands host services to extensions. The provider gathers those services once by injection and
 * then binds them into the binder it is given, under the same types and qualifiers, so extension
 * code can inject them just as agent code does.
 */
package com.appdynamics.agent.sim.extensions;

import com.appdynamics.agent.sim.configuration.AgentConfig;
import com.appdynamics.agent.sim.configuration.bootstrap.AgentHomeDir;
import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.appdynamics.agent.sim.dmm.SimMachineIdSupplier;
import com.appdynamics.agent.sim.docker.DockerService;
import com.appdynamics.agent.sim.extensions.scheduling.ExtensionsSchedulingModule;
import com.appdynamics.agent.sim.k8s.K8sClient;
import com.appdynamics.agent.sim.k8s.K8sContainerTags;
import com.appdynamics.agent.sim.legacy.AccountKey;
import com.appdynamics.agent.sim.lightagent.ContainerdQualifier;
import com.appdynamics.agent.sim.lightagent.LightAgentRegistry;
import com.appdynamics.agent.sim.lightagent.LightSystemAgentFactory;
import com.appdynamics.agent.sim.log.SimAgentRepLogger;
import com.appdynamics.agent.sim.log.SimAgentRepetitiveLogger;
import com.appdynamics.agent.sim.main.MachineAgentEnabledFeatures;
import com.appdynamics.agent.sim.metadata.MachineMetadata;
import com.appdynamics.agent.sim.tags.DefaultMachineTagsFactory;
import com.appdynamics.agent.sim.tags.GlobalTagsConfigsDecider;
import com.appdynamics.agent.sim.tags.MachineTags;
import com.appdynamics.sim.agent.extensions.api.HostId;
import com.appdynamics.sim.agent.extensions.api.events.EventsService;
import com.appdynamics.sim.agent.extensions.api.machines.MachineProperties;
import com.appdynamics.sim.agent.extensions.api.metrics.MetricsService;
import com.appdynamics.sim.common.rest.machines.SimMachinesAgentService;
import com.appdynamics.voltron.extensions.ExtensionBindingsProvider;
import com.appdynamics.voltron.extensions.ExtensionFrameworkBindingUtils;
import com.appdynamics.voltron.extensions.ExtensionsModule;
import com.appdynamics.voltron.extensions.bridges.configuration.ExtensionsConfigurationBridgeModule;
import com.appdynamics.voltron.extensions.bridges.rest.client.ExtensionsRestClientBridgeModule;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableSet;
import com.google.inject.AbstractModule;
import com.google.inject.Binder;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.TypeLiteral;
import com.fenvetra.ee.agent.systemagent.SystemAgent;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.managed.ISystemAgentMetricSenderFactory;

import java.util.concurrent.atomic.AtomicLong;

public class AgentExtensionsModule extends AbstractModule {
    /**
     * Shared container name; ExtensionsConfigurationProvider passes it to ConfigurationWriter, so
     * the configuration it writes and the container installed below are tied together by this one
     * constant.
     */
    public static final String SIM_EXTENSIONS_CONTAINER = "SimExtensions";

    @Override
    protected void configure() {
        install(new ExtensionsSchedulingModule());
        // Makes AgentServicesBindingsProvider the source of host bindings that the extensions
        // framework applies to extension binders.
        ExtensionFrameworkBindingUtils.bindExtensionBindingsProvider(binder()).to(AgentServicesBindingsProvider.class);
        install(new ExtensionsModule(SIM_EXTENSIONS_CONTAINER, true));
        install(new ExtensionsRestClientBridgeModule(ImmutableSet.of("ControllerClient")));
        install(new ExtensionsConfigurationBridgeModule());

        // Eager, so the provider is built when the injector is created rather than on first
        // request; its constructor validates the extensions path, so a bad path fails injector
        // creation with a ProvisionException.
        bind(ExtensionsConfigurationProvider.class).asEagerSingleton();
    }

    /**
     * Captures host services once through constructor injection and replays them into an
     * extension's binder; because most are bound with toInstance, extensions share the very
     * objects the host injected here rather than getting their own.
     */
    private static class AgentServicesBindingsProvider implements ExtensionBindingsProvider {
        private final EventsService eventsService;
        private final MetricsService metricsService;
        private final MachineProperties machineProperties;
        private final MachineTags machineTags;
        private final GlobalTagsConfigsDecider globalTagsConfigsDecider;
        private final DefaultMachineTagsFactory defaultMachineTagsFactory;
        private final String hostId;
        private final BootstrapConfiguration bootstrapConfiguration;
        private final String machineAgentHomeDir;
        private final MachineMetadata machineMetaData;
        private final Supplier<DockerService> dockerServiceSupplier;
        private final SimAgentRepetitiveLogger simagentRepetitiveLogger;
        /**
         * Both this cache and the Long supplier below carry the SimAgentRepLogger qualifier and
         * are re-published with it, so extensions receive the same instances injected here under
         * that qualifier.
         */
        private final LoadingCache<String, AtomicLong> cache;
        private final Supplier<Long> supplier;
        /**
         * Held as a Provider, not a value, so the key can be read after construction; see the
         * toProvider binding in configure.
         */
        private final Provider<Optional<String>> accountKeyProvider;
        private final SimMachinesAgentService simMachinesAgentService;
        private final SystemAgent systemAgent;
        private final LightSystemAgentFactory lightSystemAgentFactory;
        private final LightAgentRegistry lightAgentRegistry;
        /**
         * Same type as lightAgentRegistry, told apart only by the ContainerdQualifier annotation,
         * which makes it a separate binding key.
         */
        private final LightAgentRegistry containerdLightAgentRegistry;
        private final SimMachineIdSupplier simMachineIdSupplier;
        private final K8sClient k8sClient;
        private final K8sContainerTags k8sContainerTags;
        private final ObjectMapper objectMapper;
        private final MachineAgentEnabledFeatures machineAgentEnabledFeatures;
        private final ISystemAgentMetricSenderFactory senderFactory;

        @Inject
        private AgentServicesBindingsProvider(EventsService eventsService, MetricsService metricsService, MachineProperties machineProperties, MachineTags machineTags,  GlobalTagsConfigsDecider globalTagsConfigsDecider, DefaultMachineTagsFactory defaultMachineTagsFactory, @HostId String hostId, BootstrapConfiguration bootstrapConfiguration, @AgentHomeDir String machineAgentHomeDir, MachineMetadata machineMetaData,  Supplier<DockerService> dockerServiceSupplier, SimAgentRepetitiveLogger simagentRepetitiveLogger, @SimAgentRepLogger LoadingCache<String, AtomicLong> cache, @SimAgentRepLogger Supplier<Long> supplier, @AccountKey Provider<Optional<String>> accountKeyProvider, SimMachinesAgentService simMachinesAgentService, SystemAgent systemAgent, SimMachineIdSupplier simMachineIdSupplier, LightSystemAgentFactory lightSystemAgentFactory, LightAgentRegistry lightAgentRegistry, @ContainerdQualifier LightAgentRegistry containerdLightAgentRegistry, K8sClient k8sClient,  K8sContainerTags k8sContainerTags, @AgentConfig ObjectMapper objectMapper, MachineAgentEnabledFeatures machineAgentEnabledFeatures, ISystemAgentMetricSenderFactory senderFactory) {
            this.eventsService = eventsService;
            this.metricsService = metricsService;
            this.machineProperties = machineProperties;
            this.machineTags = machineTags;
            this.globalTagsConfigsDecider = globalTagsConfigsDecider;
            this.defaultMachineTagsFactory = defaultMachineTagsFactory;
            this.hostId = hostId;
            this.bootstrapConfiguration = bootstrapConfiguration;
            this.machineAgentHomeDir = machineAgentHomeDir;
            this.machineMetaData = machineMetaData;
            this.dockerServiceSupplier = dockerServiceSupplier;
            this.simagentRepetitiveLogger = simagentRepetitiveLogger;
            this.cache = cache;
            this.supplier = supplier;
            this.accountKeyProvider = accountKeyProvider;
            this.simMachinesAgentService = simMachinesAgentService;
            this.systemAgent = systemAgent;
            this.lightSystemAgentFactory = lightSystemAgentFactory;
            this.simMachineIdSupplier = simMachineIdSupplier;
            this.lightAgentRegistry = lightAgentRegistry;
            this.containerdLightAgentRegistry = containerdLightAgentRegistry;
            this.k8sClient = k8sClient;
            this.k8sContainerTags= k8sContainerTags;
            this.objectMapper = objectMapper;
            this.machineAgentEnabledFeatures = machineAgentEnabledFeatures;
            this.senderFactory = senderFactory;
        }

        @Override
        public void configure(String extensionId, Binder extensionBinder) {
            extensionBinder.bind(EventsService.class).toInstance(eventsService);
            extensionBinder.bind(MetricsService.class).toInstance(metricsService);
            extensionBinder.bind(MachineProperties.class).toInstance(machineProperties);
            extensionBinder.bind(MachineTags.class).toInstance(machineTags);
            extensionBinder.bind(GlobalTagsConfigsDecider.class).toInstance(globalTagsConfigsDecider);
            extensionBinder.bind(DefaultMachineTagsFactory.class).toInstance(defaultMachineTagsFactory);
            // bindConstant publishes the host ID String under @HostId, the same qualifier it was
            // injected with.
            extensionBinder.bindConstant().annotatedWith(HostId.class).to(hostId);
            extensionBinder.bind(BootstrapConfiguration.class).toInstance(bootstrapConfiguration);
            // Qualified with @AgentHomeDir so the home directory does not take the plain String
            // key.
            extensionBinder.bind(String.class).annotatedWith(AgentHomeDir.class).toInstance(machineAgentHomeDir);
            extensionBinder.bind(SimAgentRepetitiveLogger.class).toInstance(simagentRepetitiveLogger);
            extensionBinder.bind(MachineMetadata.class).toInstance(machineMetaData);
            // TypeLiteral is needed because a Class literal cannot express the generic
            // Supplier<DockerService>; the raw Supplier would be a different key from the one
            // extensions inject.
            extensionBinder.bind(new TypeLiteral<Supplier<DockerService>>() {}).toInstance(dockerServiceSupplier);
            extensionBinder.bind(new TypeLiteral<LoadingCache<String, AtomicLong>>() {}).annotatedWith(SimAgentRepLogger.class).toInstance(cache);
            extensionBinder.bind(new TypeLiteral<Supplier<Long>>() {}).annotatedWith(SimAgentRepLogger.class).toInstance(supplier);
            // Bound toProvider, not toInstance: each injection asks the host provider again, so a
            // key that is absent at startup but present later can still reach extensions that
            // inject it afterwards.
            extensionBinder.bind(new TypeLiteral<Optional<String>>() {}).annotatedWith(AccountKey.class).toProvider(accountKeyProvider);
            extensionBinder.bind(SimMachinesAgentService.class).toInstance(simMachinesAgentService);
            extensionBinder.bind(SystemAgent.class).toInstance(systemAgent);
            extensionBinder.bind(LightSystemAgentFactory.class).toInstance(lightSystemAgentFactory);
            extensionBinder.bind(SimMachineIdSupplier.class).toInstance(simMachineIdSupplier);
            extensionBinder.bind(LightAgentRegistry.class).toInstance(lightAgentRegistry);
            // A distinct key from the unqualified binding above, so binding the same type twice
            // here does not conflict.
            extensionBinder.bind(LightAgentRegistry.class).annotatedWith(ContainerdQualifier.class).toInstance(containerdLightAgentRegistry);
            extensionBinder.bind(ISystemAgentMetricSenderFactory.class).toInstance(senderFactory);
            extensionBinder.bind(K8sClient.class).toInstance(k8sClient);
            extensionBinder.bind(K8sContainerTags.class).toInstance(k8sContainerTags);
            extensionBinder.bind(ObjectMapper.class).annotatedWith(AgentConfig.class).toInstance(objectMapper);
            extensionBinder.bind(MachineAgentEnabledFeatures.class).toInstance(machineAgentEnabledFeatures);
        }
    }
}
