package com.fenvetra.ee.agent.systemagent.handler;

import com.fenvetra.ee.agent.configuration.identity.AgentIdentity;
import com.fenvetra.ee.agent.configuration.identity.XMLIdentityManager;
import com.fenvetra.ee.agent.resolver.ControllerInfo;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.AgentMonitorManager;
import com.fenvetra.ee.transport.onewayagent.AgentTransport;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;

import java.io.File;

/**
 * Sets up the one-way transport to the controller when orchestration is enabled, or when the
 * orchestration check is overridden. A one-way agent opens every connection itself, so the
 * controller's requests reach it as answers to its own calls; the transport hands them to a
 * {@link RequestHandlerServlet}, active at once with the agent's identity and serving the agent's
 * own monitor manager. An identity the controller sends is saved in the agent's
 * conf/controller-info.xml.
 */
public class OneWayAgentInitializer extends AMachineAgentComponentInitializer<AgentTransport> {

    private final RequestHandlerContext requestHandlerContext;
    private final boolean orchestrationEnabled;

    public OneWayAgentInitializer(AgentIdentity agentIdentity, ControllerInfo controllerInfo, AgentMonitorManager agentMonitorManager,
                                  RequestHandlerContext requestHandlerContext, boolean orchestrationEnabled, ILogger logger,
                                  boolean override) {
        super(agentIdentity, controllerInfo, agentMonitorManager, "One-way agent transport", logger, override);
        this.requestHandlerContext = requestHandlerContext;
        this.orchestrationEnabled = orchestrationEnabled;
    }

    @Override
    protected AgentTransport initializeComponent() throws Exception {
        if (!orchestrationEnabled && !override) {
            logger.info("Orchestration is not enabled, " + componentName + " is not set up");
            return null;
        }
        String identityFile = requestHandlerContext.getAttribute("Agent-Install-Dir") + File.separator + "conf"
                + File.separator + "controller-info.xml";
        ((XMLIdentityManager) requestHandlerContext.getAttribute("Config-Manager")).configureInstance(new String[]{identityFile});
        requestHandlerContext.setAttribute("Agent-Monitor-Manager", agentMonitorManager);
        RequestHandlerServlet servlet = new RequestHandlerServlet(requestHandlerContext);
        servlet.activate(agentIdentity);
        return new AgentTransport(agentIdentity, servlet,
                (IAgentScheduledExecutorService) requestHandlerContext.getAttribute("Agent-Scheduler"), logger);
    }
}
