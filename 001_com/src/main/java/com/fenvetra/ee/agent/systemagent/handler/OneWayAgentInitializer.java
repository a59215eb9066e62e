package com.fenvetra.ee.agent.systemagent.handler;

import com.fenvetra.ee.agent.configuration.identity.AgentIdentity;
import com.fenvetra.ee.agent.resolver.ControllerInfo;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.AgentMonitorManager;
import com.fenvetra.ee.transport.onewayagent.AgentTransport;
import com.fenvetra.ee.util.logging.ILogger;

/**
 * Sets up the one-way transport to the controller when orchestration is enabled, or when the
 * orchestration check is overridden. A one-way agent opens every connection itself, so the
 * controller's requests reach it as answers to its own calls.
 */
public class OneWayAgentInitializer extends AMachineAgentComponentInitializer<AgentTransport> {

    private final boolean orchestrationEnabled;

    public OneWayAgentInitializer(AgentIdentity agentIdentity, ControllerInfo controllerInfo, AgentMonitorManager agentMonitorManager,
                                  RequestHandlerContext requestHandlerContext, boolean orchestrationEnabled, ILogger logger,
                                  boolean override) {
        super(agentIdentity, controllerInfo, agentMonitorManager, "One-way agent transport", logger, override);
        this.orchestrationEnabled = orchestrationEnabled;
    }

    @Override
    protected AgentTransport initializeComponent() {
        if (!orchestrationEnabled && !override) {
            logger.info("Orchestration is not enabled, " + componentName + " is not set up");
            return null;
        }
        return () -> logger.info("Stopped " + componentName);
    }
}
