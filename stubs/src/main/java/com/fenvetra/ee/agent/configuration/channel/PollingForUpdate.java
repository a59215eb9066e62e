// Stand-in for the maker's agent configuration library, which cannot be had: one exchange of an agent's configuration with the controller.
package com.fenvetra.ee.agent.configuration.channel;

import com.fenvetra.ee.config.IConfigurationListener;
import com.fenvetra.ee.rest.ResponseReadException;
import com.fenvetra.ee.rest.controller.request.AgentPollingConfigurationRequest;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IHttpExecutionResponse;

import java.util.Collection;

/**
 * A poll builds the configuration request, lets every listener add what it reports
 * ({@link IConfigurationListener#setLastUpdatedConfiguration}), sends it and hands the configuration
 * read from the answer to every listener ({@link IConfigurationListener#configurationChanged}).
 */
public abstract class PollingForUpdate {

    protected final IConfigurationChannel channel;
    protected final ILogger logger;

    protected PollingForUpdate(IConfigurationChannel channel, ILogger logger) {
        this.channel = channel;
        this.logger = logger;
    }

    protected abstract AgentPollingConfigurationRequest getConfigurationResponse(IHttpExecutionResponse response) throws ResponseReadException;

    protected abstract AgentPollingConfigurationRequest getConfigurationRequest(String controllerHost, int controllerPort,
                                                                                String machineId, String agentId, ILogger logger);

    /**
     * @return false when the controller could not be reached or its answer could not be read
     */
    public boolean poll(Collection<IConfigurationListener> listeners) {
        AgentPollingConfigurationRequest request = getConfigurationRequest(channel.getControllerHost(),
                channel.getControllerPort(), channel.getMachineId(), channel.getAgentId(), logger);
        for (IConfigurationListener listener : listeners) {
            listener.setLastUpdatedConfiguration(request);
        }
        IHttpExecutionResponse response = request.sendRequest();
        if (response.isExceptionHappened() || response.isStatusNotOk()) {
            logger.warn("Could not poll the configuration from the controller"
                    + (response.isExceptionHappened() ? ": " + response.getExceptionMessage() : ""));
            return false;
        }
        AgentPollingConfigurationRequest configuration;
        try {
            configuration = getConfigurationResponse(response);
        } catch (ResponseReadException e) {
            logger.warn("Could not read the configuration sent by the controller", e);
            return false;
        }
        for (IConfigurationListener listener : listeners) {
            listener.configurationChanged(configuration);
        }
        return true;
    }
}
