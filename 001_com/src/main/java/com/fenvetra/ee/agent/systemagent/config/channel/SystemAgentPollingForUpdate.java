/*
 * Adapts the base polling class to the system agent, so that the outgoing poll request and the
 * parsed controller response both use the system-agent request type. The constructor hands the
 * configuration channel and this class's logger to the base class.
 */
package com.fenvetra.ee.agent.systemagent.config.channel;

import com.fenvetra.ee.agent.configuration.channel.IConfigurationChannel;
import com.fenvetra.ee.agent.configuration.channel.PollingForUpdate;
import com.fenvetra.ee.rest.ResponseReadException;
import com.fenvetra.ee.rest.controller.request.AgentPollingConfigurationRequest;
import com.fenvetra.ee.rest.controller.request.SystemAgentPollingConfigurationRequest;
import com.fenvetra.ee.util.log4j.Log4JLogger;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IHttpExecutionResponse;

import org.apache.logging.log4j.LogManager;

public class SystemAgentPollingForUpdate extends PollingForUpdate {

	private static final ILogger logger = new Log4JLogger(LogManager.getLogger(SystemAgentPollingForUpdate.class.getName()));
	
	/**
	 * The constructor is package-private, so only code in this package can create an instance.
	 */
	SystemAgentPollingForUpdate(IConfigurationChannel channel) {
		super(channel, logger);
	}
	
	@Override
	protected AgentPollingConfigurationRequest getConfigurationResponse(IHttpExecutionResponse response) throws ResponseReadException {
		// The response is read into the same request type used for sending. A
		// ResponseReadException from reading propagates to the caller.
		return new SystemAgentPollingConfigurationRequest(response, logger);
	}

	@Override
	protected AgentPollingConfigurationRequest getConfigurationRequest(String controllerHost, int controllerPort, String machineId, String agentId, ILogger logger) {
		// The agentId parameter is not passed on: the request is built from host, port and machine
		// id only, with the logger the caller supplies.
		return new SystemAgentPollingConfigurationRequest(controllerHost, controllerPort, machineId, logger);
	}

}
