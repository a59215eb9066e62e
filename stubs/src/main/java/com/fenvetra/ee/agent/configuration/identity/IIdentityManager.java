// Stand-in for the maker's agent configuration library, which cannot be had: keeps an agent identity on disk.
package com.fenvetra.ee.agent.configuration.identity;

import com.fenvetra.ee.agent.configuration.impl.ConfigException;

public interface IIdentityManager {

    void saveAgentIdentity(AgentIdentity agentIdentity) throws ConfigException;
}
