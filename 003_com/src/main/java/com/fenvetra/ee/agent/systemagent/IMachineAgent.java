package com.fenvetra.ee.agent.systemagent;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.ReregisterNodeTicket;
import com.fenvetra.ee.events.MachineEventData;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;

/**
 * Lifecycle and identity contract of a machine agent.
 */
public interface IMachineAgent {
    public void start();

    public void stop();

    /**
     * The ticket may be null, as on first registration from init.
     */
    public void scheduleRegistration(ReregisterNodeTicket ticket);
    
    public void addMachineAgentEvent(MachineEventData eventData);

    public IAgentScheduledExecutorService getScheduler();

    public void setBootstrapMachineInstanceID(String machineID);

    public String getName();

    public void setAccountKey(String accountKey);

    public String getAccountKey();

    public AgentType getAgentType();

    public RegistrationChannel getRegistrationChannel();

    /**
     * When true, the registration channel and skew handler are created disabled.
     */
    boolean areServicesDisabledOnStartup();
}
