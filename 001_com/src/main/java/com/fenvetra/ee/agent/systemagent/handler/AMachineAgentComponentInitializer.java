/*
 * Base for classes that build one machine agent component. Subclasses implement
 * initializeComponent, and callers use setup, which turns both a deliberate skip and a failure
 * into null. The fields hold what subclasses need: identity, controller details, the monitor
 * manager, a name used in log messages, a logger and the override flag. In OneWayAgentInitializer,
 * override lets the component be built when orchestration is off.
 */
package com.fenvetra.ee.agent.systemagent.handler;

import com.fenvetra.ee.agent.configuration.identity.AgentIdentity;
import com.fenvetra.ee.agent.resolver.ControllerInfo;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.AgentMonitorManager;
import com.fenvetra.ee.util.logging.ILogger;

/**
 * Builds one machine agent component. setup() returns null when the component could not be built,
 * after logging why.
 */
public abstract class AMachineAgentComponentInitializer<T> {

    protected final AgentIdentity agentIdentity;
    protected final ControllerInfo controllerInfo;
    protected final AgentMonitorManager agentMonitorManager;
    protected final String componentName;
    protected final ILogger logger;
    protected final boolean override;

    protected AMachineAgentComponentInitializer(AgentIdentity agentIdentity, ControllerInfo controllerInfo,
                                                AgentMonitorManager agentMonitorManager, String componentName,
                                                ILogger logger, boolean override) {
        this.agentIdentity = agentIdentity;
        this.controllerInfo = controllerInfo;
        this.agentMonitorManager = agentMonitorManager;
        this.componentName = componentName;
        this.logger = logger;
        this.override = override;
    }

    protected abstract T initializeComponent() throws Exception;

    public T setup() {
        try {
            // A subclass returns null to mean it chose not to build the component. In that case
            // nothing is logged here.
            T component = initializeComponent();
            if (component != null) {
                logger.info("Set up " + componentName);
            }
            return component;
        } catch (Exception e) {
            logger.error("Could not set up " + componentName, e);
            return null;
        }
    }
}
