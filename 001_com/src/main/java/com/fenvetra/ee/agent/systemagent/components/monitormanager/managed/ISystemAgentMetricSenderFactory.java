/*
 * Factory contract for a SystemAgentMetricSender tied to one node id. The caller supplies the
 * logger, controller host and port, machine id, agent type, HTTP client wrapper and event
 * generation service the sender works with.
 */
package com.fenvetra.ee.agent.systemagent.components.monitormanager.managed;

import com.fenvetra.ee.agent.commonservices.eventgeneration.IEventGenerationService;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.util.httpclient.SimpleHttpClientWrapper;
import com.fenvetra.ee.util.logging.ILogger;

public interface ISystemAgentMetricSenderFactory {

    SystemAgentMetricSender create(String nodeId, ILogger logger, int controllerPort, String controllerHost, String machineID,
                                   AgentType agentType, SimpleHttpClientWrapper httpClientWrapper, IEventGenerationService egs);
}
