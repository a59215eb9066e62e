// Stand-in for the maker's agent configuration library, which cannot be had: where an agent polls its configuration from.
package com.fenvetra.ee.agent.configuration.channel;

public interface IConfigurationChannel {

    String getControllerHost();

    int getControllerPort();

    String getMachineId();

    String getAgentId();

    /**
     * The poller of the channel's configuration context, or null while the channel has no context.
     */
    PollingForUpdate getPollingForUpdate();
}
