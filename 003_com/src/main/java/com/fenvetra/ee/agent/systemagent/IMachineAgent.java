/*
 * Contract through which other components drive a machine agent's lifecycle and read its shared
 * state, such as its scheduler, identity, account key, agent type and HTTP client.
 */
package com.fenvetra.ee.agent.systemagent;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.util.httpclient.SimpleHttpClientWrapper;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;

public interface IMachineAgent {
    public void start();

    public void stop();

    public IAgentScheduledExecutorService getScheduler();

    /**
     * Sets the machine instance ID on the agent's bootstrap identity after registration.
     */
    public void setBootstrapMachineInstanceID(String machineID);

    public void setAccountKey(String accountKey);

    public String getAccountKey();

    public AgentType getAgentType();

    public SimpleHttpClientWrapper getHttpClientWrapper();

    public String getResolvedHostInfo();

    /**
     * When true, the skew handler and the monitors are created disabled.
     */
    boolean areServicesDisabledOnStartup();
}
