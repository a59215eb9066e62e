/*
 * Builds one MetricGenerationService for each event generation service handed to create. The
 * time-skew handler, aggregation frequency, metric cap and publish queue length supplier are all
 * injected once and shared by every service built here. The frequency and cap come from the named
 * constants that LightSystemAgentModule binds from system properties. Every service is tagged with
 * the machine agent type. Each one also gets its own new SystemMetricAggregatorFactory, which
 * shares this factory's logger.
 */
package com.appdynamics.agent.sim.lightagent;

import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.fenvetra.ee.agent.commonservices.eventgeneration.IEventGenerationService;
import com.fenvetra.ee.agent.commonservices.metricgeneration.MetricGenerationService;
import com.fenvetra.ee.agent.commonservices.timeskewhandling.spi.IControllerTimeSkewHandler;
import com.fenvetra.ee.agent.resolver.PublishQueueLengthSupplier;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.managed.SystemMetricAggregatorFactory;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.logging.Slf4JLogger;

import lombok.extern.slf4j.Slf4j;

/**
 * Concrete factory for metric generation, specific to light agent
 * 
 *
 */
@Slf4j
class LightAgentMetricGenerationServiceFactory implements MetricGenerationServiceFactory {

    /**
     * Passed unchanged as the first MetricGenerationService argument on every create call. It is
     * package-visible so that tests can compare against it.
     */
    @VisibleForTesting
    static final int DEFAULT_MAX_INACTIVE_INTERVAL = 30;

    private final IControllerTimeSkewHandler skewHandler;

    private final int frequencyInMillis;

    private final int maxMetricsAllowed;

    private final ILogger logger;

    private final PublishQueueLengthSupplier publishQueueLengthSupplier;

    @Inject
    public LightAgentMetricGenerationServiceFactory(IControllerTimeSkewHandler skewHandler,
                                                    @Named("envmonitor.aggregation.frequency") int frequencyInMillis,
                                                    @Named("appdynamics.agent.maxMetrics") int maxMetricsAllowed,
                                                    PublishQueueLengthSupplier publishQueueLengthSupplier) {
        this.skewHandler = skewHandler;
        // Wraps the SLF4J logger that Lombok generates so that it can be handed to components that
        // expect ILogger. The single instance is shared by every service and aggregator factory
        // this class creates.
        logger = new Slf4JLogger(log);
        this.frequencyInMillis = frequencyInMillis;
        this.maxMetricsAllowed = maxMetricsAllowed;
        this.publishQueueLengthSupplier = publishQueueLengthSupplier;
    }

    @Override
    public MetricGenerationService create(IEventGenerationService eventGenerationService) {
        // The publish queue length supplier is read once per create call rather than in the
        // constructor. Each service therefore receives the value current at the moment it is
        // built.
        return new MetricGenerationService(DEFAULT_MAX_INACTIVE_INTERVAL,
                                           publishQueueLengthSupplier.get(),
                                           frequencyInMillis,
                                           logger,
                                           skewHandler,
                                           AgentType.MACHINE_AGENT,
                                           new SystemMetricAggregatorFactory(logger,
                                                                             eventGenerationService,
                                                                             maxMetricsAllowed),
                                           false);
    }

}
