// Stand-in for the maker's agent resolver library, which cannot be had: the controller account the agent reports to.
package com.fenvetra.ee.agent.resolver;

/**
 * The account name is null when controller-info.xml names no account.
 */
public class AgentAccountInfo {

    private final String accountName;
    private final String accountAccessKey;

    public AgentAccountInfo(String accountName, String accountAccessKey) {
        this.accountName = accountName;
        this.accountAccessKey = accountAccessKey;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountAccessKey() {
        return accountAccessKey;
    }

    @Override
    public String toString() {
        return "AgentAccountInfo[accountName=" + accountName + "]";
    }
}
