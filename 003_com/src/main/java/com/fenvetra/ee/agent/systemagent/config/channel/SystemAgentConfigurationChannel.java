/*
 * Configuration channel for the system agent. It passes the controller host, port and machine id
 * to the base channel, then attaches a SystemAgentConfigurationContext that holds a reference back
 * to this channel.
 */
package com.fenvetra.ee.agent.systemagent.config.channel;

import com.fenvetra.ee.agent.configuration.channel.AgentConfigurationChannel;

public class SystemAgentConfigurationChannel extends AgentConfigurationChannel
{
    SystemAgentConfigurationChannel(String controllerHost,
                                    int controllerPort,
                                    String machineId)
    {
        super(controllerHost, controllerPort, machineId);
        setConfigurationContext(new SystemAgentConfigurationContext(this));
    }
}
