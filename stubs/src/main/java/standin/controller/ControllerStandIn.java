// Stand-in for the controller, the server that commands the machine agents: answers the agent's calls on loopback from a settings file and prints one line for each thing it receives.
package standin.controller;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.xml.XmlNameProcessors;
import com.fenvetra.ee.controller.api.dto.runbook.RunLocalScriptOperation;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Serves the JSON services under /controller/sim and the argument documents POSTed to
 * /controller/instance/&lt;machine id&gt;/... The settings file (JSON) is read again on every call:
 * port, machineId, accountKey, features, transientFeatures, monitoringConfig, descriptorConfig,
 * monitoringModes, stopAgentFromReporting, runLocalScriptOperations, logOperations, samTargets,
 * agentRequests.
 */
public class ControllerStandIn {
    private static final ObjectMapper JSON = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private static final XmlMapper XML = createXmlMapper();
    private static final Pattern SIM_MACHINE = Pattern.compile("/controller/sim/(?:metadata/)?machines/(\\d+)/?(\\w*)");
    private static final Pattern INSTANCE = Pattern.compile("/controller/instance/([^/]+)/(.+)");
    private static final Pattern TASK = Pattern.compile("taskexecution/([^/]+)/(status|output/stdout|output/stderr)");

    private final Path settingsFile;
    private final PrintStream out;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private final Map<String, Long> hostIndexes = new HashMap<>();
    private final Map<String, Long> metricIds = new HashMap<>();
    private final Map<Long, JsonNode> metrics = new HashMap<>();
    private final Set<Long> finishedOperations = new HashSet<>();
    private final Set<String> handedLogOperations = new HashSet<>();
    private final Set<Integer> handedAgentRequests = new HashSet<>();

    /**
     * @param port the port to listen on, 0 for a free one
     */
    public ControllerStandIn(Path settingsFile, int port, PrintStream out) throws IOException {
        this.settingsFile = settingsFile;
        this.out = out;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        Path settings = Paths.get(args.length > 0 ? args[0] : "stubs/controller/settings.json");
        ControllerStandIn standIn = new ControllerStandIn(settings, readSettings(settings).path("port").asInt(8090), System.out);
        System.out.println("controller stand-in on http://" + standIn.server.getAddress().getHostString() + ":"
                + standIn.getPort() + "/controller, settings " + settings.toAbsolutePath());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        try {
            JsonNode settings = readSettings(settingsFile);
            byte[] body = readBody(exchange);
            Matcher instance = INSTANCE.matcher(path);
            if (instance.matches() && "POST".equals(method)) {
                Document answer = answerInstance(settings, instance.group(1), instance.group(2), parseXml(body));
                if (answer != null) {
                    send(exchange, 200, "application/xml; charset=UTF-8", toXml(answer));
                    return;
                }
            } else if (path.startsWith("/controller/sim/")) {
                JsonNode answer = answerSim(settings, method, path, queryOf(exchange),
                        body.length == 0 ? null : JSON.readTree(body));
                if (answer != null) {
                    send(exchange, answer.isMissingNode() ? 204 : 200, "application/json",
                            answer.isMissingNode() ? new byte[0] : JSON.writeValueAsBytes(answer));
                    return;
                }
            }
            print("unknown " + method + " " + path);
            send(exchange, 404, "text/plain", ("No such call: " + method + " " + path).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            print("error " + method + " " + path + ": " + e);
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * @return the answer, a missing node for an empty answer, or null for a call it does not know
     */
    private JsonNode answerSim(JsonNode settings, String method, String path, Map<String, String> query, JsonNode body) {
        JsonNodeFactory nodes = JsonNodeFactory.instance;
        if ("POST".equals(method) && path.equals("/controller/sim/machines/register")) {
            String hostId = body.path("hostId").asText();
            long machineId = machineId(settings, hostId);
            ObjectNode config = nodes.objectNode();
            ObjectNode features = config.putObject("_features");
            features.set("features", array(settings, "features"));
            if (features.get("features").isEmpty()) {
                features.putObject("reason").put("message", "the controller's settings grant no features");
            }
            if (settings.has("transientFeatures")) {
                config.putObject("_transientFeatures").set("features", array(settings, "transientFeatures"));
            }
            config.putObject("_agentRegistrationConfig")
                    .put("machineInstanceEntityId", String.valueOf(machineId))
                    .put("accountKey", settings.path("accountKey").asText(null));
            config.set("_agentMonitoringConfig", settings.has("monitoringConfig") ? settings.get("monitoringConfig") : nodes.objectNode());
            if (settings.has("descriptorConfig")) {
                config.set("_descriptorConfig", settings.get("descriptorConfig"));
            }
            ArrayNode logOperations = nodes.arrayNode();
            synchronized (this) {
                for (JsonNode operation : array(settings, "logOperations")) {
                    if (handedLogOperations.add(operation.path("operationId").asText())) {
                        logOperations.add(operation);
                    }
                }
            }
            if (!logOperations.isEmpty()) {
                config.set("LogOperation", logOperations);
            }
            print("register host=" + hostId + " name=" + body.path("machineName").asText() + " hierarchy=" + body.path("hierarchy")
                    + " properties=" + body.path("properties") + " tags=" + body.path("tags") + " agentConfig=" + body.path("agentConfig")
                    + " -> machine " + machineId + " features " + features.get("features"));
            ObjectNode answer = nodes.objectNode().put("id", machineId).put("hostId", hostId);
            answer.set("controllerConfig", config);
            return answer;
        }
        if ("GET".equals(method) && path.equals("/controller/sim/sam/targets")) {
            ArrayNode targets = array(settings, "samTargets");
            String signature = Integer.toHexString(targets.toString().hashCode());
            ObjectNode answer = nodes.objectNode().put("configSignature", signature);
            if (!signature.equals(query.get("configSignature"))) {
                answer.set("samTargets", targets);
            }
            print("sam-targets host=" + query.get("hostId") + " signature=" + query.get("configSignature") + " -> " + signature);
            return answer;
        }
        if ("POST".equals(method) && path.equals("/controller/sim/sam/states")) {
            print("sam-states host=" + query.get("hostId") + " " + body);
            return nodes.missingNode();
        }
        if ("POST".equals(method) && path.equals("/controller/sim/processes")) {
            print("processes host=" + query.get("hostId") + " count=" + body.size() + " " + body);
            return nodes.missingNode();
        }
        Matcher machine = SIM_MACHINE.matcher(path);
        if (!machine.matches()) {
            return null;
        }
        String machineId = machine.group(1);
        if ("PUT".equals(method) && path.startsWith("/controller/sim/metadata/") && machine.group(2).isEmpty()
                || "POST".equals(method) && machine.group(2).equals("metadata")) {
            print("metadata machine=" + machineId + " " + body);
            return "PUT".equals(method) ? nodes.objectNode() : nodes.missingNode();
        }
        if ("POST".equals(method) && machine.group(2).equals("agentconfig")) {
            ObjectNode answer = nodes.objectNode();
            if (settings.has("monitoringModes")) {
                answer.putObject("_dynamicMonitoringMachineAgentConfig").set("modes", array(settings, "monitoringModes"));
            }
            print("agentconfig machine=" + machineId + " " + body + " -> " + answer);
            return answer;
        }
        return null;
    }

    /**
     * @return the answer, or null for a call it does not know
     */
    private Document answerInstance(JsonNode settings, String machineId, String call, Document request) throws IOException {
        Document answer = newDocument();
        List<Element> arguments = children(request.getDocumentElement());
        Matcher task = TASK.matcher(call);
        if (call.equals("configuration")) {
            Map<String, String> statuses = new LinkedHashMap<>();
            List<Long> handed = new ArrayList<>();
            boolean stop = settings.path("stopAgentFromReporting").asBoolean(false);
            add(answer, "stop-agent-from-reporting", null, String.valueOf(stop));
            synchronized (this) {
                for (Element argument : arguments) {
                    if (argument.getTagName().equals("operation-status")) {
                        statuses.put(argument.getAttribute("name"), argument.getTextContent());
                        if (!argument.getTextContent().equals("IN_PROGRESS")) {
                            finishedOperations.add(Long.parseLong(argument.getAttribute("name")));
                        }
                    }
                }
                for (JsonNode operation : array(settings, "runLocalScriptOperations")) {
                    RunLocalScriptOperation op = JSON.convertValue(operation, RunLocalScriptOperation.class);
                    if (!finishedOperations.contains(op.getId())) {
                        addXml(answer, "operation", XML.writeValueAsString(op));
                        handed.add(op.getId());
                    }
                }
            }
            print("configuration machine=" + machineId + " statuses=" + statuses + " -> stop-agent-from-reporting=" + stop
                    + " operations=" + handed);
        } else if (call.equals("controllertime")) {
            long now = System.currentTimeMillis();
            add(answer, "controller-time", null, String.valueOf(now));
            print("time machine=" + machineId + " -> " + now);
        } else if (call.equals("events")) {
            for (Element argument : arguments) {
                if (argument.getTagName().equals("event")) {
                    print("event machine=" + machineId + " " + readValue(argument));
                }
            }
        } else if (call.equals("metricregistration")) {
            synchronized (this) {
                for (Element argument : arguments) {
                    if (argument.getTagName().equals("metric")) {
                        JsonNode metric = readValue(argument);
                        String name = metric.path("name").asText();
                        Long id = metricIds.computeIfAbsent(name, n -> metricIds.size() + 1L);
                        metrics.put(id, metric);
                        add(answer, "registered-metric", name, String.valueOf(id));
                    }
                }
            }
        } else if (call.equals("metricdata")) {
            for (Element argument : arguments) {
                if (argument.getTagName().equals("metric-value")) {
                    JsonNode metric;
                    synchronized (this) {
                        metric = metrics.get(Long.parseLong(argument.getAttribute("name")));
                    }
                    JsonNode value = readValue(argument);
                    print("metric machine=" + machineId + " "
                            + (metric == null ? "unregistered#" + argument.getAttribute("name") : metric.path("name").asText())
                            + "=" + valueOf(metric, value));
                }
            }
        } else if (call.equals("fileupload")) {
            Map<String, String> parameters = new LinkedHashMap<>();
            for (Element argument : arguments) {
                if (argument.getTagName().equals("parameter")) {
                    parameters.put(argument.getAttribute("name"), argument.getTextContent());
                }
            }
            for (Element argument : arguments) {
                if (argument.getTagName().equals("file")) {
                    int size = Base64.getDecoder().decode(argument.getTextContent().trim()).length;
                    print("file machine=" + machineId + " " + argument.getAttribute("name") + " " + size + " bytes parameters=" + parameters);
                }
            }
        } else if (task.matches() && task.group(2).equals("status")) {
            Map<String, String> properties = new LinkedHashMap<>();
            for (Element argument : arguments) {
                if (argument.getTagName().equals("output-property")) {
                    properties.put(argument.getAttribute("name"), argument.getTextContent());
                }
            }
            print("status machine=" + machineId + " task=" + task.group(1) + " " + text(arguments, "task-status")
                    + " started=" + text(arguments, "task-started") + " properties=" + properties
                    + " output=" + oneLine(text(arguments, "output")));
        } else if (task.matches()) {
            String stream = task.group(2).substring("output/".length());
            print("output machine=" + machineId + " task=" + task.group(1) + " " + stream + " " + oneLine(text(arguments, stream)));
        } else if (call.equals("agentrequests")) {
            synchronized (this) {
                ArrayNode requests = array(settings, "agentRequests");
                for (int i = 0; i < requests.size(); i++) {
                    if (handedAgentRequests.add(i + 1)) {
                        JsonNode agentRequest = requests.get(i);
                        Element element = answer.createElement("request");
                        element.setAttribute("id", String.valueOf(i + 1));
                        element.setAttribute("method", agentRequest.path("method").asText("GET"));
                        element.setAttribute("uri", agentRequest.path("uri").asText());
                        if (agentRequest.hasNonNull("body")) {
                            element.appendChild(answer.importNode(parseXml(agentRequest.path("body").asText()
                                    .getBytes(StandardCharsets.UTF_8)).getDocumentElement(), true));
                        }
                        answer.getDocumentElement().appendChild(element);
                        print("agent-request machine=" + machineId + " id=" + (i + 1) + " " + element.getAttribute("method")
                                + " " + element.getAttribute("uri"));
                    }
                }
            }
        } else if (call.startsWith("agentrequests/")) {
            print("agent-answer machine=" + machineId + " request=" + call.substring("agentrequests/".length())
                    + " status=" + text(arguments, "status-code") + " " + oneLine(text(arguments, "response")));
        } else {
            return null;
        }
        if (answer.getDocumentElement().getFirstChild() == null) {
            add(answer, "status", null, "success");
        }
        return answer;
    }

    /**
     * What the controller shows for a metric value: the average of an AVERAGE metric (sum over
     * count), the total of a SUM metric, the last value of a CURRENT metric.
     */
    private static long valueOf(JsonNode metric, JsonNode value) {
        String rollup = metric == null ? "CURRENT" : metric.path("timeRollupType").asText("CURRENT");
        long count = value.path("count").asLong();
        if (rollup.equals("AVERAGE") && count > 0) {
            return Math.round((double) value.path("sum").asLong() / count);
        }
        return rollup.equals("SUM") ? value.path("sum").asLong() : value.path("current").asLong();
    }

    private synchronized long machineId(JsonNode settings, String hostId) {
        long index = hostIndexes.computeIfAbsent(hostId, h -> (long) hostIndexes.size());
        return settings.path("machineId").asLong(1L) + index;
    }

    private synchronized void print(String line) {
        out.println(line);
        out.flush();
    }

    static JsonNode readSettings(Path settingsFile) throws IOException {
        return JSON.readTree(settingsFile.toFile());
    }

    private static ArrayNode array(JsonNode settings, String name) {
        JsonNode value = settings.get(name);
        return value != null && value.isArray() ? (ArrayNode) value : JsonNodeFactory.instance.arrayNode();
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        try (InputStream body = in) {
            return body.readAllBytes();
        }
    }

    private static Map<String, String> queryOf(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private static Document parseXml(byte[] body) throws IOException {
        if (body.length == 0) {
            return newDocument();
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        } catch (Exception e) {
            throw new IOException("Not an argument document: " + e.getMessage(), e);
        }
    }

    private static Document newDocument() {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            document.appendChild(document.createElement("arguments"));
            return document;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Element> children(Element parent) {
        List<Element> children = new ArrayList<>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                children.add((Element) child);
            }
        }
        return children;
    }

    private static String text(List<Element> arguments, String tag) {
        for (Element argument : arguments) {
            if (argument.getTagName().equals(tag)) {
                return argument.getTextContent();
            }
        }
        return null;
    }

    private static String oneLine(String text) {
        return text == null ? null : text.replace("\r", "").replace("\n", "\\n");
    }

    private static void add(Document document, String tag, String name, String value) {
        Element argument = document.createElement(tag);
        if (name != null) {
            argument.setAttribute("name", name);
        }
        argument.setTextContent(value);
        document.getDocumentElement().appendChild(argument);
    }

    private static void addXml(Document document, String tag, String xml) throws IOException {
        Element argument = document.createElement(tag);
        argument.appendChild(document.importNode(parseXml(xml.getBytes(StandardCharsets.UTF_8)).getDocumentElement(), true));
        document.getDocumentElement().appendChild(argument);
    }

    /**
     * The object an argument holds in its XML form, as JSON.
     */
    private static JsonNode readValue(Element argument) throws IOException {
        for (Element value : children(argument)) {
            return XML.readTree(new String(toXml(value), StandardCharsets.UTF_8));
        }
        return JsonNodeFactory.instance.textNode(argument.getTextContent());
    }

    private static byte[] toXml(Node node) throws IOException {
        try {
            StringWriter writer = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(node), new StreamResult(writer));
            return writer.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static XmlMapper createXmlMapper() {
        XmlMapper mapper = new XmlMapper();
        mapper.setXmlNameProcessor(XmlNameProcessors.newBase64Processor());
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
        return mapper;
    }
}
