/*
 * Factory that builds a SystemAgentMetricSender for one agent, given the agent's id, its agent
 * type and the event generation service it sends through.
 */
package com.appdynamics.agent.sim.lightagent;

import com.fenvetra.ee.agent.commonservices.eventgeneration.IEventGenerationService;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.managed.SystemAgentMetricSender;
import com.fenvetra.ee.controller.api.constants.AgentType;

interface SystemAgentMetricSenderFactory
{
    SystemAgentMetricSender create(final String agentId,
                                   final AgentType agentType,
                                   final IEventGenerationService eventGenerationService);
}
