/*
 * Creates SystemAgentMetricSender instances for the monitor manager, giving each one the same
 * injected provider of the registration task manager. Because of this, every sender made here can
 * run the registration scheduling and stall checks that a sender built without a provider skips.
 */
package com.fenvetra.ee.agent.systemagent.components.monitormanager.managed;

import com.appdynamics.agent.sim.registration.IRegistrationTaskManager;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.agent.commonservices.eventgeneration.IEventGenerationService;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.util.httpclient.SimpleHttpClientWrapper;
import com.fenvetra.ee.util.logging.ILogger;

public class SystemAgentMetricSenderFactory implements ISystemAgentMetricSenderFactory
{
    private Provider<IRegistrationTaskManager> registrationTaskManagerProvider;

    @Inject
    public SystemAgentMetricSenderFactory(Provider<IRegistrationTaskManager> registrationTaskManagerProvider)
    {
        this.registrationTaskManagerProvider = registrationTaskManagerProvider;
    }

    @Override
    public SystemAgentMetricSender create(String nodeId, ILogger logger, int controllerPort, String controllerHost, String machineID,
                                           AgentType agentType, SimpleHttpClientWrapper httpClientWrapper, IEventGenerationService egs)
    {

        // The shared provider is passed through unchanged, so each sender resolves the manager
        // lazily on its own first metric response.
        return new SystemAgentMetricSender(nodeId, logger, controllerPort, controllerHost, machineID, agentType, httpClientWrapper,
                egs, registrationTaskManagerProvider);

    }
}
