/*
 * Sets up the generic agent configuration manager with a system-agent configuration channel built
 * from the controller host, port and machine id, plus the given scheduled executor and this
 * class's logger.
 */
package com.fenvetra.ee.agent.systemagent.config.channel;

import com.fenvetra.ee.agent.configuration.channel.AgentConfigManager;
import com.fenvetra.ee.util.log4j.Log4JLogger;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;

import org.apache.logging.log4j.LogManager;

public class SystemAgentConfigManager extends AgentConfigManager {
	
	private static final ILogger logger = new Log4JLogger(LogManager.getLogger(SystemAgentConfigManager.class.getName()));
	
	public SystemAgentConfigManager(String controllerHost, int controllerPort, String machineId, IAgentScheduledExecutorService executor) {
		// A new channel is built in each constructor call, so no two managers share a channel.
		super(new SystemAgentConfigurationChannel(controllerHost, controllerPort, machineId), executor, logger);
	}
}
