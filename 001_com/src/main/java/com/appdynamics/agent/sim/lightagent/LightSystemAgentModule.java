/*
 * Guice wiring for light system agents. It builds an assisted-injection LightSystemAgentFactory
 * and binds each metric factory interface to its light agent implementation. It also binds named
 * constants read from system properties, the LightAgent-qualified logger and caches, and a
 * provider method for the event generation service. The configure method reads its constants once,
 * when the injector is created. Two registry singletons are bound, one unqualified and one
 * containerd-qualified, so injection sites get different objects depending on the qualifier.
 */
package com.appdynamics.agent.sim.lightagent;

import com.appdynamics.agent.sim.metrics.MetricAggregatorCacheProvider;
import com.appdynamics.agent.sim.properties.MachinePropertyCacheProvider;
import com.google.common.cache.Cache;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.google.inject.TypeLiteral;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.name.Names;
import com.fenvetra.ee.agent.commonservices.eventgeneration.EventGenerationService;
import com.fenvetra.ee.agent.commonservices.eventgeneration.IEventGenerationService;
import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.boot.IMetricAggregator;
import com.fenvetra.ee.agent.commonservices.timeskewhandling.spi.IControllerTimeSkewHandler;
import com.fenvetra.ee.agent.resolver.PublishQueueLengthSupplier;
import com.fenvetra.ee.agent.systemagent.logger.Slf4JLoggerAdapter;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.util.logging.Slf4JLogger;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;
import com.fenvetra.ee.util.system.SystemUtilsTranslateable;

import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

/**
 * Guice module for wiring different components needed for managing container agent lifecycle, scheduling, metric
 * generation and propagation.
 *
 *
 */
@Slf4j
public class LightSystemAgentModule extends AbstractModule {
    /**
     * 60 seconds converted to milliseconds gives 60000, which fits in an int, so the cast loses
     * nothing.
     */
    private static final int DEFAULT_EVENT_PUBLISHING_FREQUENCY_IN_MILLIS = (int) TimeUnit.SECONDS.toMillis(60);

    @Override
    protected void configure() {
        // Guice generates the factory implementation. The caller passes machineInstanceId and
        // simMachineId, and every other LightSystemAgent dependency is injected.
        install(new FactoryModuleBuilder().build(LightSystemAgentFactory.class));
        bind(MetricGenerationServiceFactory.class).to(LightAgentMetricGenerationServiceFactory.class);
        bind(SystemAgentMetricSenderFactory.class).to(LightAgentMetricSenderFactory.class);
        bind(MetricsServiceFactory.class).to(LightAgentMetricsServiceFactory.class);
        bind(LightAgentMachinePropertiesFactory.class);
        // These names match the @Named constructor parameters of
        // LightAgentMetricGenerationServiceFactory. Both values are evaluated only when configure
        // runs, so changing a property later has no effect on this injector.
        bindConstant().annotatedWith(Names.named("envmonitor.aggregation.frequency")).to(getMetricAggregationFrequency());
        bindConstant().annotatedWith(Names.named("appdynamics.agent.maxMetrics")).to(getMetricMaxAllowed());
        // A singleton, so every metric generation service reads queue length from the same
        // supplier.
        bind(PublishQueueLengthSupplier.class).toProvider(PublishQueueLengthSupplierProvider.class).in(Scopes.SINGLETON);
        // The logger is created once while configure runs and shared wherever the
        // LightAgent-qualified IADLogger is injected.
        bind(IADLogger.class).annotatedWith(LightAgent.class).toInstance(new Slf4JLoggerAdapter(new Slf4JLogger(log)));
        bind(new TypeLiteral<Cache<String, IMetricAggregator>>() {
        }).annotatedWith(LightAgent.class).toProvider(MetricAggregatorCacheProvider.class);

        bind(new TypeLiteral<Cache<String, String>>() {
        }).annotatedWith(LightAgent.class).toProvider(MachinePropertyCacheProvider.class);

        // The default registry for unqualified LightAgentRegistry injection, with one instance per
        // injector.
        bind(LightAgentRegistry.class).to(LightSystemAgentRegistry.class).in(Scopes.SINGLETON);
        // The light agents of containerd containers are tracked apart from the Docker ones.
        bind(LightAgentRegistry.class).annotatedWith(ContainerdQualifier.class).to(ContainerdLightSystemAgentRegistry.class).in(Scopes.SINGLETON);
    }

    /**
     * Unscoped provider method, so Guice calls it, and reads the interval property, each time a
     * LightAgent-qualified IEventGenerationService is injected.
     */
    @Provides
    @LightAgent
    IEventGenerationService providesEventGenerationService(@LightAgent IADLogger logger,
                                                           IControllerTimeSkewHandler controllerTimeSkewHandler,
                                                           IAgentScheduledExecutorService agentScheduledExecutorService) {

        // Integer.getInteger falls back to the default when the property is absent or not a valid
        // integer. For example, an unset property gives 60000 ms.
        int eventPublishingFrequency = Integer.getInteger("appdynamics.event.publish.interval",
                                                           DEFAULT_EVENT_PUBLISHING_FREQUENCY_IN_MILLIS);
        return new EventGenerationService(logger,
                                          eventPublishingFrequency,
                                          agentScheduledExecutorService,
                                          controllerTimeSkewHandler);
    }

    int getMetricAggregationFrequency() {
        // Default passed is 60 * 1000, that is 60000 ms, the same as the event publishing default.
        return SystemUtilsTranslateable.getIntProperty("envmonitor.aggregation.frequency", 60 * 1000);
    }

    int getMetricMaxAllowed() {
        // 1450 is passed as the default cap when the property is not set.
        return SystemUtilsTranslateable.getIntProperty("appdynamics.agent.maxMetrics", 1450);
    }
}
