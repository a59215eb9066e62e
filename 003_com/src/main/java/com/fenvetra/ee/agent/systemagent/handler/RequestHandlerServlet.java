/*
 * Front servlet of the system agent. It stays inactive until an init request at the identity URI
 * supplies the controller identity; it then creates the agent components and routes each other
 * request to the first component whose request context prefixes the URI. handleInit stores the
 * identity in the handler context, saves it through the identity manager, calls activate and
 * writes the bound IP addresses into the response. A repeated init first shuts down and discards
 * the existing components. Until activation, the request methods answer with a failure response
 * instead of delegating.
 */
package com.fenvetra.ee.agent.systemagent.handler;

import com.fenvetra.ee.agent.configuration.ConfigException;
import com.fenvetra.ee.agent.configuration.identity.AgentIdentity;
import com.fenvetra.ee.agent.configuration.identity.IIdentityManager;
import com.fenvetra.ee.agent.systemagent.components.AAgentComponent;
import com.fenvetra.ee.agent.systemagent.components.controlchannel.AgentControlChannel;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.AgentMonitorManager;
import com.fenvetra.ee.agent.util.javalang.ADBoolean;
import com.fenvetra.ee.rest.RESTResponse;
import com.fenvetra.ee.rest.agent.request.AgentInitRequest;
import com.fenvetra.ee.util.httpclient.HttpOperation;
import com.fenvetra.ee.util.httpclient.TrustManagerShouldDoDefaultValidation;
import com.fenvetra.ee.util.log4j.Log4JLogger;
import com.fenvetra.ee.util.logging.ILogger;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Handles the system agent init request and delegates all other
 * requests to the matching agent component.
 */
public class RequestHandlerServlet extends HttpServlet {

    private static final Logger logger = Logger.getLogger(RequestHandlerServlet.class.getName());

    private static final ILogger iLogger = new Log4JLogger(logger);


    /**
     * The list order sets routing priority. CopyOnWriteArrayList lets request threads iterate over
     * a snapshot while init or shutdown changes the list, without a
     * ConcurrentModificationException.
     */
    private List<AAgentComponent> agentComponents = new CopyOnWriteArrayList<AAgentComponent>();

    /**
     * This is set true only after every component was created, and reset to false before a re-init
     * rebuilds them.
     */
    private boolean isActive; //whether handler is activated and responding to requests

    private RequestHandlerContext handlerContext;


    public RequestHandlerServlet(RequestHandlerContext handlerContext) {
        this.handlerContext = handlerContext;
    }

    /**
     * Respond to a Servlet Init request
     */
    public void handleInit(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        // The earlier state decides two things: whether old components must be torn down first,
        // and which message is logged on success.
        boolean reInit = this.isActive;
        if (reInit)
        {
            shutdownHandlers();
            this.isActive = false;
        }

        try
        {
            // The identity is built from the init request before anything is saved, so a malformed
            // request stops here with no context or stored identity changed.
            AgentInitRequest initRequest = new AgentInitRequest(request, new Log4JLogger(logger));
            AgentIdentity instanceInfo = readSystemAgentIdentity(initRequest);
            // The identity is published in the shared handler context under "Agent-Identity",
            // where other code that holds the context can read it.
            handlerContext.setAttribute("Agent-Identity", instanceInfo);

            // Save the agent identity
            IIdentityManager identityManager = (IIdentityManager) handlerContext.getAttribute("Config-Manager");
            // A ConfigException from saving is answered with a failure response. On a re-init the
            // old components are already gone at this point, so the servlet stays inactive.
            identityManager.saveAgentIdentity(instanceInfo);

            // activate creates the components and only then sets isActive, so a failure here
            // leaves the servlet inactive and is reported through the HandlerActivationException
            // catch.
            activate(instanceInfo);
            if(reInit)
                logger.info("Re-started System Agent");
            else
                logger.info("Activated System Agent servlets");

            // send IP information to controller
            sendIPInformation(response);
        }
        catch(HandlerActivationException hae)
        {
            RESTResponse.sendFailureResponse(response, "Could not Initialize System Agent" + hae.getMessage(), iLogger);
        }
        catch (ConfigException e) {
            RESTResponse.sendFailureResponse(response, "Could not save system agent identity information" + e.getMessage(), iLogger);
        }
        catch(Exception e)
        {
            // Any other failure, such as a non-numeric controller port, is logged and answered
            // with a generic failure response.
            logger.error("Error initializing system agent",e);
            RESTResponse.sendFailureResponse(response, "Could not Initialize System Agent" + e.getMessage(), iLogger);
        }
    }

    /**
     * The port arrives as a string: for example "8090" parses to 8090, while a non-numeric value
     * throws NumberFormatException, which the generic catch in handleInit turns into a failure
     * response.
     */
    private AgentIdentity readSystemAgentIdentity(AgentInitRequest initReq) {
        return new AgentIdentity(initReq.getControllerHost(),
                                 initReq.getInstanceID(),
                                 Integer.parseInt(initReq.getControllerPort()),
                                 initReq.getUserName(),
                                 initReq.getPassword(),
                                 new ADBoolean(false),
                                 TrustManagerShouldDoDefaultValidation.UNSPECIFIED);
    }

    /**
     * A fresh AgentInitRequest is filled with the bound IPs and written as the init response body.
     * An IOException is only logged, and the agent stays activated.
     */
    private void sendIPInformation(HttpServletResponse response) {
        AgentInitRequest ipResponse = new AgentInitRequest(new Log4JLogger(logger));
        try {
            ipResponse.setBoundIPs();
            ipResponse.writeToResponse(response);
        }
        catch (IOException e1) {
            logger.warn("Could not send IP information to controller", e1);
        }
    }

    /**
     * Activates this servlet handler for responding to requests.
     */
    public void activate(AgentIdentity agentIdentity) throws HandlerActivationException
    {
        // This method is public, so the agent can also be activated directly from a saved identity
        // without an HTTP init request.
        setupHandlers(agentIdentity.getMachineInstanceID(),
                      agentIdentity.getControllerHost(),
                      agentIdentity.getControllerPort());
        this.isActive = true;
    }


    /**
     * Creates the control channel and then the monitor manager. If either constructor throws, the
     * components already created are shut down and removed before the failure is rethrown as
     * HandlerActivationException.
     */
    private void setupHandlers(String machineInstanceID, String controllerHost, int controllerPort) throws HandlerActivationException
    {
        try
        {
            // Added first, so it is checked first when a URI could match more than one component
            // context.
            agentComponents.add(new AgentControlChannel(machineInstanceID, controllerHost, controllerPort,
                                                        this.handlerContext));
            agentComponents.add(new AgentMonitorManager(machineInstanceID, controllerHost, controllerPort,
                    this.handlerContext,
                                                        null,
                                                        null,
                                                        Collections.EMPTY_LIST
                ));
        }
        catch (MalformedURLException e)
        {
            logger.error("Error setting up agent Components",e);
            shutdownHandlers();
            throw new HandlerActivationException(e);
        }
        catch (Exception e)
        {
            logger.error("Error setting up agent components",e);
            shutdownHandlers();
            throw new HandlerActivationException(e);
        }
    }

    /**
     * Shuts down each component in list order; the list is then emptied, so a later call finds
     * nothing to shut down.
     */
    private void shutdownHandlers()
    {
        logger.info("Shutting Down All Agent Components");
        for (AAgentComponent agentComponent : agentComponents) {
            agentComponent.shutdown();
        }
        // drop the stopped components so a re-init starts with fresh ones
        agentComponents.clear();
    }

    /**
     * Shuts down the  handlers.
     */
    public void shutdown()
    {
        shutdownHandlers();
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException {
        // The identity URI is exempt from the activation check: it is the only way to activate,
        // and a later POST to it re-initializes the agent.
        if(!(isActive) && !req.getRequestURI().equals("/systemagent/identity"))
        {
            RESTResponse.sendFailureResponse(response, "System Agent has not been activated to handle requests", iLogger);
            return;
        }

        if (req.getRequestURI().equals("/systemagent/identity")) {
            handleInit(req, response);
        } else {
            // Standard case, delegate along
            delegateToHandler(req, HttpOperation.POST, response);
        }
    }


    /**
     * PUT has no exempt URI, so every PUT before activation gets the failure response.
     */
    protected void doPut(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        if(!(isActive))
        {
            RESTResponse.sendFailureResponse(res, "System Agent has not been activated to handle requests", iLogger);
        }
        else
        {
            delegateToHandler(req, HttpOperation.PUT, res);
        }
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

        // The heartbeat is answered here without reaching any component, and only while active;
        // before activation it falls through to the failure response.
        if(isActive && req.getRequestURI().equals("/systemagent/heartbeatmanager")) {
            RESTResponse.sendSuccessResponse(res, "System Agent active", iLogger);
            return;
        }
        else if(!(isActive))
        {
            RESTResponse.sendFailureResponse(res, "Agent Servlets have not been activated to handle requests", iLogger);
        }
        else {
            delegateToHandler(req, HttpOperation.GET, res);
        }
    }


    protected void doDelete(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        if(!(isActive))
        {
            RESTResponse.sendFailureResponse(res, "Agent Servlets have not been activated to handle requests", iLogger);
        }
        else
        {
            delegateToHandler(req, HttpOperation.DELETE, res);
        }
    }

    private void delegateToHandler(
            HttpServletRequest req,
            HttpOperation operation,
            HttpServletResponse res) throws ServletException, IOException {
        String uri = req.getRequestURI();
        // When no component matches, getAgentRequestHandler throws a ServletException, which
        // passes straight to the container.
        IRequestHandler handler = getAgentRequestHandler(uri);
        try {
            handler.handleRequest(uri, req, operation, res);
        }
        catch (HandlerException he) {

            // A handler failure is wrapped in ServletException, so the container produces the
            // error response and none is written here.
            throw new ServletException(he);
        }
    }

	/**
	 * Returns the first agent component whose request context prefixes the URI.
	 */
	private IRequestHandler getAgentRequestHandler(String uri) throws ServletException
    {
		for(AAgentComponent agentComponent: this.agentComponents)
		{
			// Prefix matching means a component whose context prefixes a URI takes it. When the
			// contexts of two components both prefix a URI, the one added earlier, the control
			// channel, is chosen.
			if(uri.startsWith(agentComponent.getContextForRequests()))
			{
                logger.debug("Returning Request Handler ["+agentComponent.toString()+"] for URI ["+uri+"]");
				return agentComponent;
			}
		}
        // This is reached only when no component context prefixes the URI, including when the list
        // is empty after a failed init.
        throw new ServletException("Invalid URI: "+uri);
    }


}
