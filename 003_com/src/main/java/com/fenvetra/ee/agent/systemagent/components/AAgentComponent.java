/*
 * Base for agent components that serve HTTP requests under a context path. Construction stores the
 * controller host, port and machine instance ID, builds the controller URL, and then calls init to
 * read the install dir, temp dir, scheduler and identity manager from the handler context.
 * handleRequest maps the HTTP operation to one of four abstract handlers that subclasses
 * implement, and the getters give subclasses access to the shared state. Because init runs inside
 * the constructor, subclasses that need installDir read it after super returns, as the control
 * channel and monitor manager do.
 */
package com.fenvetra.ee.agent.systemagent.components;

import com.fenvetra.ee.agent.configuration.identity.IIdentityManager;
import com.fenvetra.ee.agent.resolver.AgentRegistrationInfo;
import com.fenvetra.ee.agent.systemagent.IMachineAgent;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.managed.IMonitorOutputHandler;
import com.fenvetra.ee.agent.systemagent.handler.HandlerException;
import com.fenvetra.ee.agent.systemagent.handler.IRequestHandler;
import com.fenvetra.ee.agent.systemagent.handler.RequestHandlerContext;
import com.fenvetra.ee.util.httpclient.HttpOperation;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.constraints.NotNull;

import org.apache.log4j.Logger;

/**
 * A component gets registered to handle one or more context paths and has control over based on the HTTP Request.
 */
public abstract class AAgentComponent implements IRequestHandler {
    /**
     * Fixed at construction; getAgentID and getMachineInstanceID both return it.
     */
    protected final String machineInstanceID;
    protected final String controllerHost;
    protected final int controllerPort;
    /**
     * Filled by init from the handler context rather than from constructor arguments, which is why
     * these fields are not final.
     */
    protected String installDir;
    protected String tempDir;
    protected IAgentScheduledExecutorService scheduler;
    protected IIdentityManager identityManager;
    protected final String controllerURL;

    private static Logger logger = Logger.getLogger(AAgentComponent.class.getName());

    /**
     * Passes null registration info, a null machine agent and an empty output-handler list, so the
     * base init works from the context alone.
     */
    public AAgentComponent(final String machineInstanceID, final String controllerHost, final int controllerPort, RequestHandlerContext handlerContext)
                    throws MalformedURLException {
        this(machineInstanceID, controllerHost, controllerPort, handlerContext,  null, null, Collections.<IMonitorOutputHandler>emptyList());
    }

    /**
     * Constructor
     */
    public AAgentComponent(final String machineInstanceID, final String controllerHost, final int controllerPort,
                           RequestHandlerContext handlerContext, AgentRegistrationInfo agentRegistrationInfo,
                           IMachineAgent machineAgent, @NotNull Collection<IMonitorOutputHandler> additionalOutputHandlers) throws MalformedURLException {
        this.machineInstanceID = machineInstanceID;
        this.controllerHost = controllerHost;
        this.controllerPort = controllerPort;
        // Building the URL is why both constructors declare MalformedURLException. The empty file
        // part leaves the result without a path.
        this.controllerURL = new URL("http", controllerHost, controllerPort, "").toExternalForm();

        // Called last, so init can rely on the final fields set above. Subclass fields are not yet
        // initialised at this point, because the subclass constructor body has not run.
        init(handlerContext, agentRegistrationInfo, machineAgent, additionalOutputHandlers);
    }


    /**
     * This version uses only handlerContext and leaves the other three arguments unused. Each
     * attribute is cast to its expected type, so a value of another type stored under one of these
     * keys fails with ClassCastException.
     */
    protected void init(RequestHandlerContext handlerContext, AgentRegistrationInfo agentRegistrationInfo,
                        IMachineAgent machineAgent, @NotNull Collection<IMonitorOutputHandler> additionalOutputHandlers) {

        installDir = (String) handlerContext.getAttribute("Agent-Install-Dir");
        tempDir = (String) handlerContext.getAttribute("Agent-Temp-Dir");
        scheduler = (IAgentScheduledExecutorService) handlerContext.getAttribute("Agent-Scheduler");
        identityManager = (IIdentityManager) handlerContext.getAttribute("Config-Manager");
    }

    public void handleRequest(String URI, HttpServletRequest servletRequest, HttpOperation operation, HttpServletResponse servletResponse) throws HandlerException, IOException{

        // Compares against the HttpOperation constants by reference. Each branch passes the same
        // URI, request and response to the matching handler.
        if (operation == HttpOperation.POST)
            handlePostRequest(URI, servletRequest, servletResponse);
        else if (operation == HttpOperation.PUT)
            handlePutRequest(URI, servletRequest, servletResponse);
        else if (operation == HttpOperation.GET)
            handleGetRequest(URI, servletRequest, servletResponse);
        else if (operation == HttpOperation.DELETE)
            handleDeleteRequest(URI, servletRequest, servletResponse);
        else {
            // Any other operation, null included, is logged and rejected with HandlerException
            // instead of being ignored.
            logger.warn( "Invalid HTTP Operation for handler :" + operation);
            throw new HandlerException("Invalid HTTP Operation " +  operation);
        }

    }

    /**
     * Get the HTTP Context Path for the requests that are handled by this AgentComponent.
     *
     * @return Context Path
     */
    public abstract String getContextForRequests();

    public abstract void handlePostRequest(String URI, HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws HandlerException, IOException;

    public abstract void handlePutRequest(String URI, HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws HandlerException, IOException;

    public abstract void handleGetRequest(String URI, HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws HandlerException, IOException;

    public abstract void handleDeleteRequest(String URI, HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws HandlerException, IOException;


    /**
     * Called to release a component's resources; what that involves is left to each subclass.
     */
    public abstract void shutdown();

    /**
     * Returns the same value as getMachineInstanceID, under a different name for subclasses.
     */
    protected String getAgentID()
    {
        return machineInstanceID;
    }

    protected String getControllerHost()
    {
        return controllerHost;
    }

    protected int getControllerPort()
    {
        return controllerPort;
    }

    public String getMachineInstanceID(){
        return machineInstanceID;
    }

    /**
     * Returns the installation directory of the agent
     *
      * @return installation directory of the agent
     */
    public String getInstallDir() {
        return installDir;
    }


    /**
     * Returns the temp directory of the agent
     * @return temp directory of the agent
     */
    public String getTempDir()
    {
        return tempDir;
    }


    public String getControllerURL(){
        return controllerURL;
    }

    public IAgentScheduledExecutorService getScheduler()
    {
        return scheduler;
    }
    
    /**
     * Returns the identity manager read from the Config-Manager attribute.
     */
    public IIdentityManager getConfigManager()
    {
        return identityManager;
    }

}
