/*
 * Routes agent HTTP requests to agent components by URI prefix, once the agent has been activated
 * by a POST to /systemagent/identity. Activation builds an identity from that request, puts it in
 * the shared context and saves it through the context's "Config-Manager". It then registers a new
 * control channel and the context's "Agent-Monitor-Manager". Posting the identity again shuts down
 * the current components and rebuilds them. The volatile isActive flag gates every other request,
 * and the heartbeat GET is answered here without reaching any component.
 */
package com.fenvetra.ee.agent.systemagent.handler;

import com.fenvetra.ee.agent.configuration.identity.AgentIdentity;
import com.fenvetra.ee.agent.configuration.identity.IIdentityManager;
import com.fenvetra.ee.agent.configuration.impl.ConfigException;
import com.fenvetra.ee.agent.systemagent.components.AAgentComponent;
import com.fenvetra.ee.agent.systemagent.components.controlchannel.AgentControlChannel;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.AgentMonitorManager;
import com.fenvetra.ee.rest.RESTResponse;
import com.fenvetra.ee.rest.agent.request.AgentInitRequest;
import com.fenvetra.ee.util.httpclient.HttpOperation;
import com.fenvetra.ee.util.httpclient.TrustManagerShouldDoDefaultValidation;
import com.fenvetra.ee.util.javaspecific.mutable.ADBoolean;
import com.fenvetra.ee.util.log4j.Log4JLogger;
import com.fenvetra.ee.util.logging.ILogger;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RequestHandlerServlet extends HttpServlet {

    private static final Logger logger = LogManager.getLogger(RequestHandlerServlet.class.getName());
    private static final ILogger iLogger = new Log4JLogger(logger);

    /**
     * Copy-on-write lets request threads iterate in getAgentRequestHandler while init or shutdown
     * change the list, without ConcurrentModificationException.
     */
    private final List<AAgentComponent> agentComponents = new CopyOnWriteArrayList<AAgentComponent>();

    /**
     * Volatile so request threads see the flag written by handleInit and activate.
     */
    private volatile boolean isActive;

    private final RequestHandlerContext handlerContext;

    public RequestHandlerServlet(RequestHandlerContext handlerContext) {
        this.handlerContext = handlerContext;
    }

    /**
     * Writes and activates the identity file with the incoming data
     * @param httpServletRequest
     * @param httpServletResponse
     * @throws IOException
     */
    void handleInit(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws IOException {
        // Read before shutdown resets the flag, so the log below can tell a restart from a first
        // activation.
        boolean reInit = isActive;

        if (reInit) {
            shutdownHandlers();
            // Stays false if the steps below fail, so every request except the identity POST is
            // refused until a later init succeeds.
            isActive = false;
        }

        try {
            AgentInitRequest initRequest = new AgentInitRequest(httpServletRequest, new Log4JLogger(logger));
            // Integer.parseInt on the port can throw NumberFormatException; the generic catch
            // below reports it as a failure.
            AgentIdentity instanceInfo = readSystemAgentIdentity(initRequest);
            // The identity is stored in the context before it is saved, so the context holds it
            // even when saving throws ConfigException.
            handlerContext.setAttribute("Agent-Identity", instanceInfo);
            // The context must already hold an IIdentityManager under "Config-Manager"; if it is
            // missing, the resulting NullPointerException ends in the generic catch.
            IIdentityManager identityManager = (IIdentityManager) handlerContext.getAttribute("Config-Manager");
            identityManager.saveAgentIdentity(instanceInfo);
            // Runs only after the identity is saved, so a save failure leaves the servlet
            // inactive.
            activate(instanceInfo);

            if (reInit) {
                logger.info("Re-started System Agent");
            } else {
                logger.info("Activated System Agent servlets");
            }
            // On success the response body carries the bound IPs rather than a plain success
            // message.
            sendIPInformation(httpServletResponse);
        } catch (HandlerActivationException e) {
            RESTResponse.sendFailureResponse(httpServletResponse, "Could not Initialize System Agent" + e.getMessage(), iLogger);
        } catch (ConfigException e) {
            RESTResponse.sendFailureResponse(httpServletResponse, "Could not save system agent identity information"
                    + e.getMessage(), iLogger);
        } catch (Exception e) {
            logger.error("Error initializing system agent", e);
            RESTResponse.sendFailureResponse(httpServletResponse, "Could not Initialize System Agent" + e.getMessage(), iLogger);
        }
    }

    private AgentIdentity readSystemAgentIdentity(AgentInitRequest initReq) {
        // The new identity always gets ADBoolean(false) and UNSPECIFIED trust validation. Only
        // host, instance id, port, user name and password come from the request.
        return new AgentIdentity(initReq.getControllerHost(), initReq.getInstanceID(),
                Integer.parseInt(initReq.getControllerPort()), initReq.getUserName(), initReq.getPassword(), new ADBoolean(false), TrustManagerShouldDoDefaultValidation.UNSPECIFIED);
    }

    private void sendIPInformation(HttpServletResponse response) {
        AgentInitRequest ipResponse = new AgentInitRequest(new Log4JLogger(logger));
        try {
            ipResponse.setBoundIPs();
            ipResponse.writeToResponse(response);
        } catch (IOException e) {
            logger.warn("Could not send IP information to controller", e);
        }
    }

    void activate(AgentIdentity agentIdentity) throws HandlerActivationException {
        setupHandlers(agentIdentity.getMachineInstanceID(), agentIdentity.getControllerHost(), agentIdentity.getControllerPort());
        // Set only when setupHandlers returns without throwing.
        isActive = true;
    }

    private void setupHandlers(String machineInstanceID, String controllerHost, int controllerPort) throws HandlerActivationException {


        try {
        	// A new control channel is created on each activation and is added first, so its
        	// prefix is checked before the monitor manager's.
        	agentComponents.add(new AgentControlChannel(machineInstanceID, controllerHost, controllerPort, handlerContext));
        	// the agent's own monitor manager: a second one would run every monitor again
        	agentComponents.add((AgentMonitorManager) handlerContext.getAttribute("Agent-Monitor-Manager"));
        } catch (MalformedURLException e) {
            logger.error("Error setting up agent Components", e);
            throw new HandlerActivationException(e);
        } catch (Exception e) {
            logger.error("Error setting up agent components", e);
            throw new HandlerActivationException(e);
        }
    }

    private void shutdownHandlers() {
    	logger.info("Shutting Down All Agent Components");
        for (AAgentComponent agentComponent : agentComponents) {
            // the agent stops its own monitor manager
            if (agentComponent != handlerContext.getAttribute("Agent-Monitor-Manager")) {
                agentComponent.shutdown();
            }
        }
        // stopped components must not keep serving requests after a re-init
        agentComponents.clear();
    }

    /**
     * Uses the same teardown as re-init but does not clear isActive.
     */
    public void shutdown() {
        shutdownHandlers();
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // The identity POST must pass even while inactive, because it is the only way to activate.
        // The match is exact on the URI path, so the path with an added trailing slash does not
        // match.
        if (!isActive && !req.getRequestURI().equals("/systemagent/identity")) {
            RESTResponse.sendFailureResponse(resp, "System Agent has not been activated to handle requests", iLogger);
            return;
        }
        if (req.getRequestURI().equals("/systemagent/identity")) {
            handleInit(req, resp);
        } else {
            delegateToHandler(req, HttpOperation.POST, resp);
        }

    }

    @Override
    protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        if (!isActive) {
            RESTResponse.sendFailureResponse(resp, "System Agent has not been activated to handle requests", iLogger);
        } else {
            delegateToHandler(req, HttpOperation.PUT, resp);
        }
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

        // Checked before delegation, so the heartbeat never reaches a component. When inactive it
        // falls through to the failure below.
        if (isActive && req.getRequestURI().equals("/systemagent/heartbeatmanager")) {
            RESTResponse.sendSuccessResponse(resp, "System Agent active", iLogger);
            return;
        }
        if (!isActive) {
            RESTResponse.sendFailureResponse(resp, "Agent Servlets have not been activated to handle requests", iLogger);
        } else {
            delegateToHandler(req, HttpOperation.GET, resp);
        }
    }

    @Override
    protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        if (!isActive) {
            RESTResponse.sendFailureResponse(resp, "Agent Servlets have not been activated to handle requests", iLogger);
        } else {
            delegateToHandler(req, HttpOperation.DELETE, resp);
        }
    }

    private void delegateToHandler(final HttpServletRequest req, HttpOperation op, final HttpServletResponse resp) throws ServletException, IOException {
        // getRequestURI excludes the query string but includes any context path, and that is what
        // the component prefixes are compared against.
        String uri = req.getRequestURI();
        IRequestHandler handler = getAgentRequestHandler(uri);
        try {
            handler.handleRequest(uri, req, op, resp);
        } catch (HandlerException e) {
            // HandlerException is wrapped so that it matches the servlet method's declared
            // exceptions.
            throw new ServletException(e);
        }
    }

    private IRequestHandler getAgentRequestHandler(String uri) throws ServletException {
        for (AAgentComponent agentComponent : agentComponents) {
            // The first component whose prefix starts the URI wins, so list order decides any
            // overlapping prefixes.
            if (uri.startsWith(agentComponent.getContextForRequests())) {
                logger.debug("Returning Request Handler [" + agentComponent + "] for URI [" + uri + "]");
                return agentComponent;
            }
        }

        // An unmatched URI, or an empty list after shutdown, ends here and the ServletException
        // propagates to the container.
        throw new ServletException("Invalid URI: " + uri);

    }

}
