// Stand-in for the maker's agent configuration library, which cannot be had: the controller and ids an agent polls its configuration with.
package com.fenvetra.ee.agent.configuration.channel;

public class AgentConfigurationChannel implements IConfigurationChannel {

    private final String controllerHost;
    private final int controllerPort;
    private final String machineId;
    private volatile AgentConfigurationContext configurationContext;

    public AgentConfigurationChannel(String controllerHost, int controllerPort, String machineId) {
        this.controllerHost = controllerHost;
        this.controllerPort = controllerPort;
        this.machineId = machineId;
    }

    public void setConfigurationContext(AgentConfigurationContext configurationContext) {
        this.configurationContext = configurationContext;
    }

    @Override
    public String getControllerHost() {
        return controllerHost;
    }

    @Override
    public int getControllerPort() {
        return controllerPort;
    }

    @Override
    public String getMachineId() {
        return machineId;
    }

    /**
     * A machine agent's channel has no agent id.
     */
    @Override
    public String getAgentId() {
        return null;
    }

    @Override
    public PollingForUpdate getPollingForUpdate() {
        AgentConfigurationContext context = configurationContext;
        return context == null ? null : context.getPollingForUpdate();
    }
}
