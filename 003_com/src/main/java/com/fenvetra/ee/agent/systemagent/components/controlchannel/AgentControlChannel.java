package com.fenvetra.ee.agent.systemagent.components.controlchannel;

import com.fenvetra.ee.agent.systemagent.components.AAgentComponent;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.managed.IMonitorOutputHandler;
import com.fenvetra.ee.agent.systemagent.handler.HandlerException;
import com.fenvetra.ee.agent.systemagent.handler.RequestHandlerContext;
import com.fenvetra.ee.agent.systemagent.task.util.AgentTaskHandler;
import com.fenvetra.ee.rest.RESTResponse;
import com.fenvetra.ee.util.log4j.Log4JLogger;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class AgentControlChannel extends AAgentComponent {

    //A static instance of the logger.
    private static final Logger logger = Logger.getLogger(AgentControlChannel.class.getName());
    private static final Log4JLogger iLogger = new Log4JLogger(logger);

    public static final String CONTROL_CHANNEL_DIR = "controlchannel";
    private String tasksRootDir;
    private AgentTaskHandler agentTaskHandler;

    /**
     * The superclass constructor calls the four-argument init, not the one-argument init below.
     * tasksRootDir and agentTaskHandler therefore stay null until init(handlerContext) is called,
     * and GET requests depend on that call.
     */
    public AgentControlChannel(String machineInstanceID, String controllerHost, int controllerPort, RequestHandlerContext handlerContext) throws MalformedURLException {
        super(machineInstanceID, controllerHost, controllerPort, handlerContext);
    }

    public void init(RequestHandlerContext handlerContext) {
        // Re-reads the shared context attributes. This component uses no registration info,
        // machine agent or extra output handlers.
        super.init(handlerContext, null, null, Collections.<IMonitorOutputHandler>emptyList());

        // Depends on installDir read from the context just above. For example, "/opt/ma" gives
        // "/opt/ma/controlchannel".
        tasksRootDir = installDir + File.separator + CONTROL_CHANNEL_DIR;
        agentTaskHandler = new AgentTaskHandler(tasksRootDir, controllerHost, controllerPort, machineInstanceID);


    }

    public String getContextForRequests() {
        return "/systemagent/controlchannel";
    }

    @Override
    public void handlePostRequest(String URI, HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws HandlerException, IOException {
        throw new HandlerException("Control Channel does not support POST operations");
    }


    @Override
    public void handleGetRequest(String URI, HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws HandlerException, IOException {

        // Prefix match, so any path under the task prefix goes to the task handler. Other paths
        // get a failure response instead of an exception.
        if (URI.startsWith("/systemagent/controlchannel/task")) {

            //handle getting the meta information about the task
            agentTaskHandler.handleTaskGetRequest(URI, servletResponse);
        } else {
            logger.debug("Invalid GET URL to get task version" + URI);
            RESTResponse.sendFailureResponse(servletResponse, "Invalid URI", iLogger);
        }
    }


    @Override
    public void shutdown() {

    }


    @Override
    public void handlePutRequest(String URI, HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws HandlerException, IOException {
        throw new HandlerException("Control Channel does not support PUT operations");
    }

    @Override
    public void handleDeleteRequest(String URI, HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws HandlerException, IOException {
        throw new HandlerException("Control Channel does not support DELETE operations");
    }

}
