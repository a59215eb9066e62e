// Stand-in for the maker's agent library, which cannot be had: holds the account the agent was resolved to, for the whole process.
package com.fenvetra.ee.agent;

import com.fenvetra.ee.agent.resolver.AgentAccountInfo;

public class AgentAccountInfoStore {

    private static final AgentAccountInfoStore INSTANCE = new AgentAccountInfoStore();

    private volatile AgentAccountInfo agentAccountInfo;

    private AgentAccountInfoStore() {
    }

    public static AgentAccountInfoStore getInstance() {
        return INSTANCE;
    }

    public void setAgentAccountInfo(AgentAccountInfo agentAccountInfo) {
        this.agentAccountInfo = agentAccountInfo;
    }

    /**
     * True when an account info with a non-empty account name was stored.
     */
    public boolean isAccountSpecified() {
        AgentAccountInfo info = agentAccountInfo;
        return info != null && info.getAccountName() != null && !info.getAccountName().isEmpty();
    }

    /**
     * Null until an account info is stored.
     */
    public String getAccountName() {
        AgentAccountInfo info = agentAccountInfo;
        return info == null ? null : info.getAccountName();
    }
}
