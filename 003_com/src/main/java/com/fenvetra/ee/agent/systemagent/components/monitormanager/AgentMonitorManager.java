/*
 * Serves monitor requests under /agent/monitor and owns a NodeMonitorManager built on the monitors
 * folder of the install dir. Construction first lets the superclass read installDir, then init
 * builds and initialises the NodeMonitorManager. It uses context attributes (monitor scheduler,
 * agent identity, skew handler) plus the machine agent, output handlers and sender factory. DELETE
 * removes a named monitor after checking that the name resolves inside the monitors folder, GET
 * reports whether a monitor folder exists, and POST and PUT are rejected. Machine events and
 * shutdown are forwarded to the NodeMonitorManager.
 */
package com.fenvetra.ee.agent.systemagent.components.monitormanager;

import com.fenvetra.ee.agent.commonservices.timeskewhandling.AControllerTimeSkewHandler;
import com.fenvetra.ee.agent.configuration.identity.AgentIdentity;
import com.fenvetra.ee.agent.systemagent.IMachineAgent;
import com.fenvetra.ee.agent.systemagent.components.AAgentComponent;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.managed.IMonitorOutputHandler;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.managed.ISystemAgentMetricSenderFactory;
import com.fenvetra.ee.agent.systemagent.handler.HandlerException;
import com.fenvetra.ee.agent.systemagent.handler.RequestHandlerContext;
import com.fenvetra.ee.events.MachineEventData;
import com.fenvetra.ee.rest.RESTResponse;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.agent.request.MonitorDeleteRequest;
import com.fenvetra.ee.util.log4j.Log4JLogger;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.constraints.NotNull;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AgentMonitorManager extends AAgentComponent {

    //A static instance of the logger.
    private static final Logger logger = LogManager.getLogger(AgentMonitorManager.class.getName());
    private static final ILogger iLogger = new Log4JLogger(logger);

    private static final String MONITOR_DIR = "monitors";

    private String monitorsDir;
    /**
     * Volatile so that a reference assigned during construction is visible to threads that later
     * call delete, shutdown or addMachineAgentEvent. It is assigned only in init.
     */
    private volatile NodeMonitorManager systemMonitorManager;

    /**
     * Uses the four-argument superclass constructor, so the base init receives null registration
     * info and a null machine agent. machineAgent and the output handlers reach the
     * NodeMonitorManager through this class's own init instead.
     */
    public AgentMonitorManager(String machineInstanceID, String controllerHost, int controllerPort,
                               RequestHandlerContext handlerContext, IMachineAgent machineAgent,
                               @NotNull Collection<IMonitorOutputHandler> additionalOutputHandlers,
                               ISystemAgentMetricSenderFactory senderFactory) throws MalformedURLException {
        super(machineInstanceID, controllerHost, controllerPort, handlerContext);
        init(handlerContext, machineAgent, additionalOutputHandlers, senderFactory);
    }

    /**
     * Runs from the constructor, after the superclass has read installDir from the context.
     */
    private void init(RequestHandlerContext handlerContext, IMachineAgent machineAgent,
                      @NotNull Collection<IMonitorOutputHandler> additionalOutputHandlers, ISystemAgentMetricSenderFactory senderFactory) {

        // For example, install dir /opt/ma gives /opt/ma/monitors. The same path is built again
        // below for the NodeMonitorManager.
        monitorsDir = getInstallDir() + File.separator + MONITOR_DIR;

        /** Node Monitor Manager **/
        IAgentScheduledExecutorService monitorScheduler =
                (IAgentScheduledExecutorService)handlerContext.getAttribute("Agent-Monitor-Scheduler");
        // The three context values are cast directly, so the context must hold these types under
        // these keys.
        AgentIdentity agentIdentity = (AgentIdentity)handlerContext.getAttribute("Agent-Identity");
        AControllerTimeSkewHandler skewHandler = (AControllerTimeSkewHandler)handlerContext.getAttribute("skew-handler");

        systemMonitorManager = new NodeMonitorManager(getInstallDir() + File.separator + MONITOR_DIR, agentIdentity, skewHandler);
        // The NodeMonitorManager is constructed first and only then given the scheduler, machine
        // agent, handlers and sender factory.
        systemMonitorManager.init(monitorScheduler, machineAgent, additionalOutputHandlers, senderFactory);
        /** End of Node Monitor Manager init **/

        logger.info("Initialized System Monitor Manager with directory [" + monitorsDir + "]");
    }


    public String getContextForRequests() {
        return "/agent/monitor";
    }

    /**
     * Passes the event straight to the NodeMonitorManager.
     */
    public void addMachineAgentEvent(MachineEventData machineEventData) {
        systemMonitorManager.addMachineAgentEvent(machineEventData);
    }

    @Override
    public void handleDeleteRequest(String URI, HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws HandlerException, IOException {

           // Declared outside the try so the RequestReadException handler can include the name in
           // its log. It is still null there if reading the request failed.
           String monitorName = null;
           try {

               // Parsing the request can fail with RequestReadException, which is answered with a
               // failure response below.
               MonitorDeleteRequest request = new MonitorDeleteRequest(servletRequest, new Log4JLogger(logger));

               monitorName = request.getMonitorName();
               String nodeName = request.getNodeName();
               // Only requests without a node name are acted on. When a node name is present,
               // nothing is removed and no response is written here.
               if (nodeName == null) {
                   // A null monitor name skips the folder check and is passed to removeMonitor as
                   // it is.
                   if (monitorName != null && !isWithinMonitorsDir(monitorName)) {
                       logger.warn("Could not remove monitor [" + monitorName + "], it is not located in [" + monitorsDir + "]");
                       RESTResponse.sendFailureResponse(servletResponse, "Could not delete monitor directory ", iLogger);
                       return;
                   }
                   //Controller is telling the agent to remove a monitor
                   systemMonitorManager.removeMonitor(monitorName);
                   RESTResponse.sendSuccessResponse(servletResponse, "Removed Managed Monitor [" + monitorName + "] successfully from the Agent", iLogger);
               }

           } catch (IOException e) {
               logger.warn("Could not delete monitor directory" + e.getMessage(), e);
               RESTResponse.sendFailureResponse(servletResponse, "Could not delete monitor directory ", iLogger);
           } catch (RequestReadException e) {
               logger.warn("Could not remove monitor [" + monitorName + "] " + e.getMessage(), e);
               RESTResponse.sendFailureResponse(servletResponse, "Could not delete monitor directory ", iLogger);
           }
    }

    /**
     * Canonical paths resolve .. and symbolic links before comparing. With monitorsDir
     * /opt/ma/monitors, jmx gives /opt/ma/monitors/jmx and passes, ../conf gives /opt/ma/conf and
     * fails, and . gives the folder itself, which the equals test rejects. Path.startsWith
     * compares whole name elements, so /opt/ma/monitors2 does not count as inside.
     */
    private boolean isWithinMonitorsDir(String monitorName) throws IOException {
        File base = new File(monitorsDir).getCanonicalFile();
        File target = new File(base, monitorName).getCanonicalFile();
        return target.toPath().startsWith(base.toPath()) && !target.equals(base);
    }

    @Override
    public void handlePostRequest(String URI, HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws HandlerException, IOException {
        // Throws an unchecked exception, unlike PUT, so it passes through handleRequest without
        // being declared.
        throw new UnsupportedOperationException();
    }

    // this is for getting a specific monitor directory installed in the agent
    @Override
    public void handleGetRequest(String URI, HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws HandlerException, IOException {


        try {

            // Takes the text after the last slash: /agent/monitor/jmx gives jmx. A trailing slash
            // gives an empty name, so the check below is then made on monitorsDir itself.
            String monitorName = URI.substring(URI.lastIndexOf("/") + 1, URI.length());
            String monitorDir = monitorsDir + File.separator + monitorName;
            // Both outcomes are sent as success responses; only the message says whether the
            // folder exists.
            if (new File(monitorDir).exists())
                RESTResponse.sendSuccessResponse(servletResponse, "Found Directory for Monitor [" + monitorName + "]", iLogger);
            else
                RESTResponse.sendSuccessResponse(servletResponse, "Could not find Directory for Monitor [" + monitorName + "]", iLogger);
        } catch (StringIndexOutOfBoundsException e) {
            // This message names monitorsDir rather than the monitor.
            RESTResponse.sendSuccessResponse(servletResponse, "Invalid URI to get Monitor [" + monitorsDir + "]", iLogger);
        }
    }



    public NodeMonitorManager getNodeMonitorManager() {
        return systemMonitorManager;
    }

    /**
     * Delegates to the NodeMonitorManager, the only thing this class has to release.
     */
    public void shutdown() {
        systemMonitorManager.shutdown();
    }

    @Override
    public void handlePutRequest(String URI, HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws HandlerException, IOException {
        throw new HandlerException("PUT operation not supported by Agent Monitor Manager.");

    }

}
