/*
 * Binds a configuration channel to a single poller built from that same channel when the context
 * is constructed, and returns that one instance on every getPollingForUpdate call.
 */
package com.fenvetra.ee.agent.systemagent.config.channel;

import com.fenvetra.ee.agent.configuration.channel.AgentConfigurationContext;
import com.fenvetra.ee.agent.configuration.channel.PollingForUpdate;

/**
 * The machine agent's configuration context: its channel is polled by a SystemAgentPollingForUpdate.
 */
class SystemAgentConfigurationContext extends AgentConfigurationContext {

    private final SystemAgentPollingForUpdate pollingForUpdate;

    SystemAgentConfigurationContext(SystemAgentConfigurationChannel channel) {
        super(channel);
        // Built after super(channel), so the base context and the poller both work on the same
        // channel object.
        this.pollingForUpdate = new SystemAgentPollingForUpdate(channel);
    }

    @Override
    public PollingForUpdate getPollingForUpdate() {
        return pollingForUpdate;
    }
}
