/*
 * Serves control-channel requests under /systemagent/controlchannel. GET requests whose URI starts
 * with the task path go to an AgentTaskHandler rooted in the controlchannel folder of the install
 * dir, and other GETs get a failure REST response. POST, PUT and DELETE always throw
 * HandlerException, which reaches the caller of handleRequest. init builds the handler right after
 * the superclass constructor, once installDir is available.
 */
package com.fenvetra.ee.agent.systemagent.components.controlchannel;

import com.fenvetra.ee.agent.systemagent.components.AAgentComponent;
import com.fenvetra.ee.agent.systemagent.handler.HandlerException;
import com.fenvetra.ee.agent.systemagent.handler.RequestHandlerContext;
import com.fenvetra.ee.agent.systemagent.task.util.AgentTaskHandler;
import com.fenvetra.ee.rest.RESTResponse;
import com.fenvetra.ee.util.log4j.Log4JLogger;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AgentControlChannel extends AAgentComponent {

    //A static instance of the logger.
    private static final Logger logger = LogManager.getLogger(AgentControlChannel.class.getName());
    private static final Log4JLogger iLogger = new Log4JLogger(logger);

    public static final String CONTROL_CHANNEL_DIR = "controlchannel";
    private String tasksRootDir;
    private AgentTaskHandler agentTaskHandler;

    /**
     * The superclass constructor reads installDir from the context before init builds the task
     * handler that depends on it.
     */
    public AgentControlChannel(String machineInstanceID, String controllerHost, int controllerPort, RequestHandlerContext handlerContext) throws MalformedURLException {
        super(machineInstanceID, controllerHost, controllerPort, handlerContext);
        init(handlerContext);
    }

    /**
     * Overloads rather than overrides the superclass init, so the superclass constructor does not
     * call it. Calling it again replaces the task handler.
     */
    public void init(RequestHandlerContext handlerContext) {
        // Depends on installDir, which the superclass read from the context. For example,
        // "/opt/ma" gives "/opt/ma/controlchannel".
        tasksRootDir = getInstallDir() + File.separator + CONTROL_CHANNEL_DIR;
        // The handler is given the tasks root plus the controller host, port and machine instance
        // ID held by the base class.
        agentTaskHandler = new AgentTaskHandler(tasksRootDir, getControllerHost(), getControllerPort(), getMachineInstanceID());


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

        // A plain prefix test: /systemagent/controlchannel/task/x matches, and so does
        // /systemagent/controlchannel/tasks. Anything outside the prefix falls through to the
        // failure response.
        if (URI.startsWith("/systemagent/controlchannel/task")) {

            //handle getting the meta information about the task, or running it
            agentTaskHandler.handleTaskGetRequest(URI, servletRequest, servletResponse);
        } else {
            logger.debug("Invalid GET URL to get task version" + URI);
            // Rejects the request with a REST failure response rather than an exception, unlike
            // the unsupported operations.
            RESTResponse.sendFailureResponse(servletResponse, "Invalid URI", iLogger);
        }
    }


    /**
     * Releases nothing and leaves the task handler as it is.
     */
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
