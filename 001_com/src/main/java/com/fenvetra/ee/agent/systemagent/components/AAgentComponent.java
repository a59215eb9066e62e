/*
 * Base class for agent components that serve HTTP requests. The constructor records the
 * controller's host, port and URL and pulls shared services out of the handler context's
 * attributes; handleRequest then dispatches each call by HTTP operation to one of four abstract
 * per-verb methods. Subclasses also supply the request context path and a shutdown step, and
 * Lombok's @Getter exposes every field.
 */
package com.fenvetra.ee.agent.systemagent.components;

import com.fenvetra.ee.agent.configuration.identity.IIdentityManager;
import com.fenvetra.ee.agent.systemagent.handler.HandlerException;
import com.fenvetra.ee.agent.systemagent.handler.IRequestHandler;
import com.fenvetra.ee.agent.systemagent.handler.RequestHandlerContext;
import com.fenvetra.ee.util.httpclient.HttpOperation;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.Getter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Getter
public abstract class AAgentComponent implements IRequestHandler {
    private final String machineInstanceID;
    private final String controllerHost;
    private final int controllerPort;
    private final RequestHandlerContext handlerContext;
    private final String installDir;
    private final String tempDir;
    private final IAgentScheduledExecutorService scheduler;
    private final IIdentityManager identityManager;
    private final String controllerURL;

    /**
     * One static logger is shared by all component instances.
     */
    private static Logger logger = LogManager.getLogger(AAgentComponent.class.getName());


    public AAgentComponent(String machineInstanceID, String controllerHost, int controllerPort, RequestHandlerContext handlerContext) throws MalformedURLException {
        this.machineInstanceID = machineInstanceID;
        this.controllerHost = controllerHost;
        this.controllerPort = controllerPort;
        this.controllerURL = new URL("http", controllerHost, controllerPort, "").toExternalForm();
        this.handlerContext = handlerContext;
        // Each attribute is cast on construction, so a value of another type fails the constructor
        // with ClassCastException.
        this.installDir = (String)handlerContext.getAttribute("Agent-Install-Dir");
        this.tempDir = (String)handlerContext.getAttribute("Agent-Temp-Dir");
        this.scheduler = (IAgentScheduledExecutorService)handlerContext.getAttribute("Agent-Scheduler");
        // The identity manager is read from the "Config-Manager" attribute key.
        this.identityManager = (IIdentityManager)handlerContext.getAttribute("Config-Manager");
    }

    @Override
    public void handleRequest(String path, HttpServletRequest request, HttpOperation contentOperation, HttpServletResponse response) throws HandlerException, IOException {
        // Only POST, PUT, GET and DELETE are routed; each gets the same path, request and
        // response.
        if (contentOperation == HttpOperation.POST) {
            handlePostRequest(path, request, response);
        } else if (contentOperation == HttpOperation.PUT) {
            handlePutRequest(path, request, response);
        } else if (contentOperation == HttpOperation.GET) {
            handleGetRequest(path, request, response);
        } else if (contentOperation == HttpOperation.DELETE) {
            handleDeleteRequest(path, request, response);
        } else {
            // Any other operation, including null, is logged and rejected with HandlerException.
            logger.warn("Invalid HTTP Operation for handler :" + contentOperation);
            throw new HandlerException("Invalid HTTP Operation " + contentOperation);
        }
    }

    @Override
    public abstract String getContextForRequests();

    public abstract void handlePostRequest(String url, HttpServletRequest request, HttpServletResponse response) throws HandlerException, IOException;

    public abstract void handlePutRequest(String url, HttpServletRequest request, HttpServletResponse response) throws HandlerException, IOException;

    public abstract void handleGetRequest(String url, HttpServletRequest request, HttpServletResponse response) throws HandlerException, IOException;

    public abstract void handleDeleteRequest(String url, HttpServletRequest request, HttpServletResponse response) throws HandlerException, IOException;

    public abstract void shutdown();
}
