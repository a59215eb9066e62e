/*
 * Plugs the runbook component into the machine agent's component startup. The constructor passes
 * identity, controller info, the monitor manager, the component name "Runbook", a Log4J-backed
 * logger and the override flag to AMachineAgentComponentInitializer, and keeps the install
 * directory and the default disabled setting. initializeComponent then builds a RunbookHandler
 * from them.
 */
package com.fenvetra.ee.agent.systemagent.runbook.localscript;

import com.fenvetra.ee.agent.configuration.identity.AgentIdentity;
import com.fenvetra.ee.agent.resolver.ControllerInfo;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.AgentMonitorManager;
import com.fenvetra.ee.agent.systemagent.config.channel.SystemAgentConfigManager;
import com.fenvetra.ee.agent.systemagent.handler.AMachineAgentComponentInitializer;
import com.fenvetra.ee.util.log4j.Log4JLogger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RunbookInitializer extends AMachineAgentComponentInitializer<RunbookHandler> {

    /**
     * Unlike the other runbook classes, the logger name here is built from the fully qualified
     * class name.
     */
    private static final Logger logger = LogManager.getLogger("com.fenvetra.ops.runbook." + RunbookInitializer.class.getName());
    private final SystemAgentConfigManager configManager;
    private final String installDir;
    private final boolean isOperationExecutionDisabledByDefault;

    public RunbookInitializer(AgentIdentity agentIdentity,
                              ControllerInfo controllerInfo,
                              AgentMonitorManager agentMonitorManager,
                              SystemAgentConfigManager configManager,
                              String installDir, boolean override, boolean isOperationExecutionDisabledByDefault) {
        super(agentIdentity, controllerInfo, agentMonitorManager, "Runbook", new Log4JLogger(logger), override);
        this.configManager = configManager;
        this.installDir = installDir;
        this.isOperationExecutionDisabledByDefault = isOperationExecutionDisabledByDefault;
    }

    @Override
    protected RunbookHandler initializeComponent() {
        // The controller host, controller port and machine instance id all come from
        // agentIdentity. The handler starts disabled or enabled according to
        // isOperationExecutionDisabledByDefault.
        return new RunbookHandler(agentIdentity.getControllerHost(),
                agentIdentity.getControllerPort(), agentIdentity.getMachineInstanceID(),
                installDir, agentMonitorManager, isOperationExecutionDisabledByDefault);
    }

}
