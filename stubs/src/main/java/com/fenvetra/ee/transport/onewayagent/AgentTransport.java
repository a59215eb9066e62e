// Stand-in for the maker's transport library, which cannot be had: the link over which a one-way agent takes the controller's requests.
package com.fenvetra.ee.transport.onewayagent;

import com.fenvetra.ee.agent.configuration.identity.AgentIdentity;
import com.fenvetra.ee.rest.RESTTagNames;
import com.fenvetra.ee.rest.ResponseReadException;
import com.fenvetra.ee.rest.controller.request.AControllerRequest;
import com.fenvetra.ee.util.httpclient.HttpExecutionResponse;
import com.fenvetra.ee.util.javaspecific.threads.IAgentRunnable;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;
import com.fenvetra.ee.util.spi.IAgentScheduledFuture;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.jetty.server.LocalConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * "One-way": only the agent opens connections. Every {@value #POLL_INTERVAL_MILLIS} ms it asks the
 * controller for the requests waiting for it (an argument document POSTed to
 * /controller/instance/&lt;machine id&gt;/agentrequests). The answer holds one request element per
 * request (attributes id, method and uri; the request's own argument document, if any, as its
 * child). Each request is served by the agent's servlet on an in-memory connector, and the
 * servlet's answer goes back to .../agentrequests/&lt;id&gt; as status-code and response (the
 * answer's text).
 */
public class AgentTransport {

    public static final String AGENT_REQUESTS = "agentrequests";
    public static final String REQUEST = "request";
    public static final String STATUS_CODE = "status-code";
    public static final String RESPONSE = "response";
    public static final long POLL_INTERVAL_MILLIS = 10000L;

    private final AgentIdentity identity;
    private final ILogger logger;
    private final Server server;
    private final LocalConnector connector;
    private final IAgentScheduledFuture polling;

    public AgentTransport(AgentIdentity identity, HttpServlet servlet, IAgentScheduledExecutorService scheduler,
                          ILogger logger) throws Exception {
        this.identity = identity;
        this.logger = logger;
        QueuedThreadPool threadPool = new QueuedThreadPool();
        threadPool.setDaemon(true);
        server = new Server(threadPool);
        connector = new LocalConnector(server);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(servlet), "/*");
        server.setHandler(context);
        server.start();
        polling = scheduler.scheduleWithFixedDelay(new IAgentRunnable() {
            @Override
            public void run() {
                poll();
            }
        }, POLL_INTERVAL_MILLIS, POLL_INTERVAL_MILLIS, AgentTimeUnit.MILLISECONDS);
    }

    /**
     * Serves the requests waiting at the controller, one after the other.
     */
    void poll() {
        HttpExecutionResponse answer = new Message(AGENT_REQUESTS).sendRequest();
        if (answer.isExceptionHappened() || answer.isStatusNotOk()) {
            logger.warn("Could not fetch the controller's requests: "
                    + (answer.isExceptionHappened() ? answer.getExceptionMessage() : "HTTP " + answer.getStatusCode()));
            return;
        }
        try {
            for (Element request : new Message(answer.getResponseBody(), logger).getRequests()) {
                Message reply = new Message(AGENT_REQUESTS + "/" + request.getAttribute("id"));
                serve(request, reply);
                reply.sendRequest();
            }
        } catch (Exception e) {
            logger.error("Could not serve the controller's requests", e);
        }
    }

    private void serve(Element request, Message reply) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Node child = request.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                TransformerFactory.newInstance().newTransformer().transform(new DOMSource(child), new StreamResult(body));
            }
        }
        String head = request.getAttribute("method") + " " + request.getAttribute("uri") + " HTTP/1.0\r\n"
                + "Content-Type: " + RESTTagNames.CONTENT_TYPE + "\r\nContent-Length: " + body.size() + "\r\n\r\n";
        ByteBuffer raw = ByteBuffer.allocate(head.length() + body.size());
        raw.put(head.getBytes(StandardCharsets.ISO_8859_1)).put(body.toByteArray()).flip();
        logger.info("Serving the controller's request " + request.getAttribute("id") + ": " + head.substring(0, head.indexOf('\r')));
        String response = StandardCharsets.UTF_8.decode(connector.getResponse(raw)).toString();
        int headEnd = response.indexOf("\r\n\r\n");
        reply.setAnswer(response.split(" ", 3)[1], headEnd < 0 ? "" : response.substring(headEnd + 4));
    }

    public void shutdown() {
        polling.cancel(false);
        try {
            server.stop();
        } catch (Exception e) {
            logger.warn("Could not stop the agent's request server", e);
        }
    }

    private final class Message extends AControllerRequest {

        Message(String suffix) {
            super(identity.getControllerHost(), identity.getControllerPort(), identity.getMachineInstanceID(), AgentTransport.this.logger);
            url += "/" + suffix;
        }

        Message(String responseBody, ILogger logger) throws ResponseReadException {
            super(responseBody, logger);
        }

        List<Element> getRequests() {
            return getArguments(REQUEST);
        }

        void setAnswer(String statusCode, String response) {
            addArgumentWithNoAttributes(STATUS_CODE, statusCode);
            addArgumentWithNoAttributes(RESPONSE, response);
        }
    }
}
