/*
 * Starts an HTTP server on a free loopback port that stands in for the controller. It points the
 * agent's resolver and HTTP client at that server through a controller-info file in the agent
 * home. Tests queue answers per path suffix, run agent code, then await or inspect the recorded
 * requests. agentContext builds the services' context against the same port, and close stops both
 * the server and the shared scheduler.
 */
package com.fenvetra.ee.testing;

import com.fenvetra.ee.agent.configuration.identity.AgentIdentity;
import com.fenvetra.ee.agent.configuration.identity.AgentResolverUtil;
import com.fenvetra.ee.agent.resolver.AgentResolver;
import com.fenvetra.ee.agent.systemagent.IMachineAgent;
import com.fenvetra.ee.agent.systemagent.SystemAgentControllerTimeSkewHandler;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.AgentMonitorManager;
import com.fenvetra.ee.agent.systemagent.config.Configuration;
import com.fenvetra.ee.agent.systemagent.handler.RequestHandlerContext;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.rest.controller.request.AControllerRequest;
import com.fenvetra.ee.util.httpclient.SimpleHttpClientWrapper;
import com.fenvetra.ee.util.javaspecific.scheduler.ExecutorFactory;
import com.fenvetra.ee.util.log4j.Log4JLogger;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.logging.log4j.LogManager;

/**
 * A controller on loopback for the tests. It records every request, answers a path ending with a
 * given suffix once with each answer queued for it (an empty argument document otherwise), and is
 * the controller of an agent home it sets up: conf/controller-info.xml, the agent's HTTP client and
 * the request handler context of the agent's services, with their monitor manager.
 */
public class FakeController implements AutoCloseable {

    public static final ILogger LOGGER = new Log4JLogger(LogManager.getLogger("test"));
    public static final String MACHINE_ID = "42";

    private final HttpServer server;
    /**
     * Each entry holds a path and a body; the copy-on-write list lets await iterate while the
     * server thread adds.
     */
    private final List<String[]> requests = new CopyOnWriteArrayList<>();
    /**
     * One queue of answers per path suffix; each answer is handed out at most once.
     */
    private final Map<String, Queue<String>> answers = new ConcurrentHashMap<>();
    /**
     * Two threads, shared by every context agentContext builds and shut down by close.
     */
    private final IAgentScheduledExecutorService scheduler = ExecutorFactory.newScheduledThreadPool(2, Thread::new, LOGGER);

    public FakeController(Path home) throws Exception {
        // Port 0 lets the system pick a free port, which port() reads back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The request is recorded before the answer is chosen, so it shows in requests even if
            // answering fails.
            requests.add(new String[]{path, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)});
            // Matching suffixes are tried until one queue yields an answer. The stream stops at
            // the first non-null poll, so only one answer is consumed. When more than one suffix
            // matches, the map's iteration order decides which is tried first.
            String answer = answers.entrySet().stream().filter(entry -> path.endsWith(entry.getKey()))
                    .map(entry -> entry.getValue().poll()).filter(body -> body != null).findFirst().orElse("<arguments/>");
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // The length is given in bytes, because the UTF-8 encoding can be longer than the
            // string.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        Files.createDirectories(home.resolve("conf"));
        // The resolver reads host and port from this file, and the port is only known once the
        // server is bound.
        Path controllerInfo = Files.writeString(home.resolve("conf/controller-info.xml"), "<controller-info><controller-host>127.0.0.1"
                + "</controller-host><controller-port>" + port() + "</controller-port></controller-info>");
        AgentResolver resolver = AgentResolverUtil.getAgentResolverState(LOGGER, controllerInfo.toString()).getAgentResolver();
        resolver.execute(1, 10);
        // The HTTP client wrapper is set up by a static call from the resolved host info; this
        // object does not hold it.
        AControllerRequest.setupHttpClientWrapper(resolver.getControllerHostInfo(), LOGGER, false, null, null, null);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void answer(String pathSuffix, String body) {
        // Answers for one suffix are served in the order they were added.
        answers.computeIfAbsent(pathSuffix, suffix -> new ConcurrentLinkedQueue<>()).add(body);
    }

    /**
     * Waits up to 20 s for a request to a path ending with the suffix whose body contains the text.
     */
    public String await(String pathSuffix, String contained) throws InterruptedException {
        // The sleep runs in the loop's update step, so the requests are scanned once before each
        // 50 ms pause, and the body of the first match in arrival order is returned.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            for (String[] request : requests) {
                if (request[0].endsWith(pathSuffix) && request[1].contains(contained)) {
                    return request[1];
                }
            }
        }
        throw new AssertionError("No request to " + pathSuffix + " with " + contained);
    }

    public List<String[]> getRequests() {
        return requests;
    }

    /**
     * The text of every entry of the zip files of a file upload request, by entry name.
     */
    public static Map<String, String> unzip(String uploadBody) throws Exception {
        Map<String, String> entries = new HashMap<>();
        // Each file element holds one base64 zip; when entries in different files share a name,
        // the last one read is kept.
        Matcher file = Pattern.compile("<file name=\"[^\"]+\">([^<]+)</file>").matcher(uploadBody);
        while (file.find()) {
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(file.group(1))))) {
                for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                    // readAllBytes reads only to the end of the current entry, leaving the stream
                    // ready for the next one.
                    entries.put(entry.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        }
        return entries;
    }

    /**
     * The context the agent's services give its request handlers; the agent's monitor manager,
     * publishing its events every 200 ms, is its attribute Agent-Monitor-Manager.
     */
    public RequestHandlerContext agentContext(Path home) throws Exception {
        // This is a system property, so it stays set for the rest of the JVM; it is set before the
        // monitor manager is built.
        System.setProperty("appdynamics.event.publish.interval", "200");
        // The identity carries this controller's port and the fixed MACHINE_ID.
        AgentIdentity identity = new AgentIdentity("127.0.0.1", port());
        identity.setMachineInstanceID(MACHINE_ID);
        RequestHandlerContext context = new RequestHandlerContext();
        context.setAttribute("Agent-Install-Dir", home.toString());
        context.setAttribute("Agent-Scheduler", scheduler);
        context.setAttribute("Agent-Monitor-Scheduler", scheduler);
        context.setAttribute("Config-Manager", Configuration.getConfigManager());
        context.setAttribute("Agent-Identity", identity);
        context.setAttribute("skew-handler", new SystemAgentControllerTimeSkewHandler(LOGGER, "127.0.0.1", port(), MACHINE_ID, false));
        // The monitor manager is built last, with the very context whose attributes were set
        // above.
        context.setAttribute("Agent-Monitor-Manager", new AgentMonitorManager(MACHINE_ID, "127.0.0.1", port(), context,
                new TestMachineAgent(), List.of(), null));
        return context;
    }

    @Override
    public void close() {
        // A delay of zero stops the server without waiting for exchanges in progress.
        server.stop(0);
        scheduler.shutdownNow();
    }

    /**
     * A stub agent: start, stop and the setters do nothing, it reports itself as a machine agent,
     * and it returns null for its scheduler, account key and HTTP client.
     */
    private static final class TestMachineAgent implements IMachineAgent {
        public void start() {
        }

        public void stop() {
        }

        public IAgentScheduledExecutorService getScheduler() {
            return null;
        }

        public void setBootstrapMachineInstanceID(String machineID) {
        }

        public void setAccountKey(String accountKey) {
        }

        public String getAccountKey() {
            return null;
        }

        public AgentType getAgentType() {
            return AgentType.MACHINE_AGENT;
        }

        public SimpleHttpClientWrapper getHttpClientWrapper() {
            return null;
        }

        public String getResolvedHostInfo() {
            return "test-host";
        }

        public boolean areServicesDisabledOnStartup() {
            return false;
        }
    }
}
