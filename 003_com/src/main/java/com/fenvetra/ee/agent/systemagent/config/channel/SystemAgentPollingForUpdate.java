/*
 * Supplies the system-agent request and response objects to the generic PollingForUpdate logic.
 * One hook builds the outgoing poll request from the controller host, port and agent id. The other
 * wraps a received HTTP response so it can be read. Both produce a
 * SystemAgentPollingConfigurationRequest, and both use one class-wide logger.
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

import org.apache.log4j.Logger;

/**
 * Polls the controller for configuration updates of the system agent.
 */
public class SystemAgentPollingForUpdate extends PollingForUpdate {
    private static final ILogger logger =
            new Log4JLogger(Logger.getLogger(SystemAgentPollingForUpdate.class.getName()));

    /**
     * The constructor is package-private, so only code in this package can create the poller; the
     * shared static logger is handed to the base class.
     */
    SystemAgentPollingForUpdate(IConfigurationChannel sysAgentConfChannel) {
        super(sysAgentConfChannel, logger);
    }

    protected AgentPollingConfigurationRequest getConfigurationResponse(IHttpExecutionResponse clientResponse)
            throws ResponseReadException {
        // Reading the wrapped response can fail with ResponseReadException, which is passed on to
        // the caller instead of being handled here.
        return new SystemAgentPollingConfigurationRequest(clientResponse, logger);
    }

    @Override
    protected AgentPollingConfigurationRequest getConfigurationRequest(
            String hostName, int port,
            String sysAgentId, ILogger logger) {
        // This uses the logger argument, which hides the static field of the same name.
        return new SystemAgentPollingConfigurationRequest(hostName, port, sysAgentId, logger);
    }
}
