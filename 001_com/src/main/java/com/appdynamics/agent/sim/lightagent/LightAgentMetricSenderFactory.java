/*
 * Creates SystemAgentMetricSender instances aimed at the controller host and port named in the
 * bootstrap configuration. All senders share one injected HTTP client wrapper and one logger. The
 * caller supplies the machine ID, agent type and event generation service for each sender, so one
 * factory can serve many agents.
 */
package com.appdynamics.agent.sim.lightagent;

import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.google.inject.Inject;
import com.fenvetra.ee.agent.commonservices.eventgeneration.IEventGenerationService;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.managed.SystemAgentMetricSender;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.util.httpclient.SimpleHttpClientWrapper;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.logging.Slf4JLogger;

import lombok.extern.slf4j.Slf4j;

@Slf4j
class LightAgentMetricSenderFactory implements SystemAgentMetricSenderFactory {
    private final BootstrapConfiguration bootstrapConfiguration;

    private final SimpleHttpClientWrapper simpleHttpClientWrapper;

    private final ILogger logger;

    @Inject
    public LightAgentMetricSenderFactory(BootstrapConfiguration bootstrapConfiguration,
                                         SimpleHttpClientWrapper simpleHttpClientWrapper) {

        this.bootstrapConfiguration = bootstrapConfiguration;
        this.simpleHttpClientWrapper = simpleHttpClientWrapper;
        logger = new Slf4JLogger(log);
    }

    @Override
    public SystemAgentMetricSender create(String machineId,
                                          AgentType agentType,
                                          IEventGenerationService eventGenerationService) {
        // Host and port are read from the bootstrap configuration on every call rather than copied
        // in the constructor. Each sender gets the values the configuration returns at its
        // creation.
        return new SystemAgentMetricSender(null,
                                           logger,
                                           bootstrapConfiguration.getControllerPort(),
                                           bootstrapConfiguration.getControllerHost(),
                                           machineId,
                                           agentType,
                                           simpleHttpClientWrapper,
                                           eventGenerationService);
    }

}
