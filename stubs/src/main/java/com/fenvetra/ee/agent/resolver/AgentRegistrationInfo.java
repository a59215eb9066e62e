// Stand-in for the maker's agent resolver library, which cannot be had: the application, tier and node an agent registers under.
package com.fenvetra.ee.agent.resolver;

public class AgentRegistrationInfo {

    private final String applicationName;
    private final String applicationComponentName;
    private final String applicationComponentNodeName;
    private final boolean forceAgentRegistrationConfig;

    public AgentRegistrationInfo(String applicationName, String applicationComponentName,
                                 String applicationComponentNodeName, boolean forceAgentRegistrationConfig) {
        this.applicationName = applicationName;
        this.applicationComponentName = applicationComponentName;
        this.applicationComponentNodeName = applicationComponentNodeName;
        this.forceAgentRegistrationConfig = forceAgentRegistrationConfig;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getApplicationComponentName() {
        return applicationComponentName;
    }

    public String getApplicationComponentNodeName() {
        return applicationComponentNodeName;
    }

    public boolean isForceAgentRegistrationConfig() {
        return forceAgentRegistrationConfig;
    }
}
