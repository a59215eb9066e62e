package com.fenvetra.ee.agent.systemagent.datapublish;

import com.fenvetra.ee.agent.commonservices.eventgeneration.IEventGenerationService;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.IMetricReporterFactory;
import com.fenvetra.ee.rest.RESTTagNames;

import org.apache.log4j.Logger;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Manages the Web Server for Metric Upload
 * uses Jetty Connector
 * starts the server, shuts down
 * handles servlet
 *
 */
public class MetricAndEventPublisher implements RESTTagNames
{
    private static final Logger logger =
                    Logger.getLogger("com.fenvetra.MetricAndEventReporter");

    private static final String ALL_REQUESTS_FOR_PATH = "/*";

    private Server server;
    private final String serverHost;
    private final int serverPort;
    private final IMetricReporterFactory metricReporterFactory;
    private final IEventGenerationService eventGenerationService;
    private final String machineID;


    /**
     * Initializes a new MetricAndEventPublisher.
     *
     * @param serverHost The host to run the Server on, specified by name or IP address.
     * @param serverPort The port to run the HTTP server on.
     */
    public MetricAndEventPublisher(IMetricReporterFactory metricReporterFactory,
                                   IEventGenerationService eventGenerationService,
                                   String machineID,
                                   String serverHost,
                                   int serverPort) {
        this.metricReporterFactory = metricReporterFactory;
        this.eventGenerationService = eventGenerationService;
        this.machineID = machineID;
        this.serverHost = serverHost;
        this.serverPort = serverPort;
    }

    public void start()
    {
        try {
            this.startServer();
        }
        catch (Exception e) {
            // log exception and exit
            logger.error("Failed to start metric and event publisher at: "+this.serverHost+"/"+this.serverPort,
                    e);
            System.exit(-1);
        }
        logger.info("Started metric and event publisher at: "+this.serverHost+"/"+this.serverPort);
    }   
    /**
     * Configures and starts the server
     * set up Request Handler Servlet
     * @throws Exception if could not start server
     */
    private void startServer() throws Exception {
        server = new Server();

        ServerConnector connector = new ServerConnector(server);
        connector.setHost(serverHost);
        connector.setPort(serverPort);
        server.addConnector(connector);
        setupRequestHandlerServlet();
        try {
            server.start();
        } catch (Exception e) {
            logger.error("Error Starting Web Server " + e.getLocalizedMessage(), e);
            System.exit(-1);
        }
    }

    public void stopServer() {
        try {
            this.server.stop();
        }
        catch (Exception e) {
            logger.error("Error stopping Web Server " + e.getLocalizedMessage(), e);
        }
    }


    /**
     * Set up the Request Handler Servlet
     *
     * @throws Exception If exception occurs.
     */
    private void setupRequestHandlerServlet() throws Exception {
        MetricUploadServlet metricUploadServlet = new MetricUploadServlet(metricReporterFactory,
                                                                          eventGenerationService,
                                                                          machineID);
        ServletContextHandler root = new ServletContextHandler(server, "/", ServletContextHandler.SESSIONS);
        root.addServlet(new ServletHolder(metricUploadServlet), ALL_REQUESTS_FOR_PATH);
        try {
            root.start();
        } catch (Exception e) {
            logger.error("Could not setup Init Servlet", e);
            throw e;
        }
        logger.info("Setup Request Handler Servlet");
    }

}
