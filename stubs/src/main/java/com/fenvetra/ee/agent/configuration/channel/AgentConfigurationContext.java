// Stand-in for the maker's agent configuration library, which cannot be had: what kind of configuration a channel polls.
package com.fenvetra.ee.agent.configuration.channel;

/**
 * An agent kind's context names the poller that builds its configuration requests and reads the
 * controller's answers.
 */
public abstract class AgentConfigurationContext {

    protected final IConfigurationChannel channel;

    protected AgentConfigurationContext(IConfigurationChannel channel) {
        this.channel = channel;
    }

    public abstract PollingForUpdate getPollingForUpdate();
}
