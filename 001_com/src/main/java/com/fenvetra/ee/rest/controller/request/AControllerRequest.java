/*
 * Keeps client and credential state in statics shared by all controller requests.
 * setupHttpClientWrapper builds the default client and records the SSL and authentication flags,
 * registerAccountKey records the account name and key, and sendRequest reads all of these on each
 * call, so they apply only to sends made after they are set. Three constructors serve three cases:
 * the agent building an outgoing request, the controller parsing an incoming one and taking the
 * machine id from the path, and the agent parsing the controller's answer. Object-valued arguments
 * are carried as Jackson XML inside the argument document, written by addObjectArgument and read
 * back by readObjectArgument with the same mapper.
 */
package com.fenvetra.ee.rest.controller.request;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.xml.XmlNameProcessors;
import com.fasterxml.jackson.dataformat.xml.deser.FromXmlParser;
import com.fenvetra.ee.agent.resolver.ControllerInfo;
import com.fenvetra.ee.rest.RESTRequest;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.ResponseReadException;
import com.fenvetra.ee.util.httpclient.HttpExecutionRequest;
import com.fenvetra.ee.util.httpclient.HttpExecutionResponse;
import com.fenvetra.ee.util.httpclient.HttpOperation;
import com.fenvetra.ee.util.httpclient.SimpleHttpClientWrapper;
import com.fenvetra.ee.util.keystore.AsymmetricKeysStoreWrapper;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;
import com.fenvetra.ee.util.spi.IHttpExecutionResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A request from the agent to the controller: an argument document POSTed to
 * CONTROLLER_URI_PREFIX + machine id + the request's own suffix. The controller answers with an
 * argument document; an answer whose status argument is "failure" cannot be read.
 */
public abstract class AControllerRequest extends RESTRequest {

    public static final String CONTROLLER_URI_PREFIX = "/controller/instance/";
    /**
     * 21, the length of "/controller/instance/", which is where the machine id starts in a path.
     */
    public static final int CONTROLLER_URI_PREFIX_LENGTH = CONTROLLER_URI_PREFIX.length();

    /**
     * Built once and used for both writing and reading, so both directions apply the same name
     * processing and null handling.
     */
    private static final XmlMapper XML_MAPPER = createXmlMapper();

    /**
     * Volatile so that a value set by a setup call on one thread is seen by requests sent from
     * other threads.
     */
    private static volatile SimpleHttpClientWrapper defaultHttpClient;
    private static volatile boolean sslEnabled;
    private static volatile boolean accountAuthentication;
    private static volatile String accountName;
    private static volatile String accountKey;

    private final String controllerHost;
    private final int controllerPort;
    private final String machineId;

    public AControllerRequest(String controllerHost, int controllerPort, String machineId, ILogger logger) {
        super(logger);
        this.controllerHost = controllerHost;
        this.controllerPort = controllerPort;
        this.machineId = machineId;
        // Machine id 42 gives "/controller/instance/42".
        this.url = CONTROLLER_URI_PREFIX + machineId;
    }

    /**
     * Reads a request the controller received.
     */
    public AControllerRequest(HttpServletRequest request, ILogger logger) throws RequestReadException {
        super(readRequest(request), logger);
        this.controllerHost = null;
        this.controllerPort = -1;
        this.url = request.getRequestURI();
        // A path without the prefix is rejected before it is cut, so nothing else gets taken as a
        // machine id.
        if (url == null || !url.startsWith(CONTROLLER_URI_PREFIX)) {
            throw new RequestReadException("Not a controller request: " + url);
        }
        int end = url.indexOf('/', CONTROLLER_URI_PREFIX_LENGTH);
        // The id runs from the prefix to the next slash or to the end:
        // "/controller/instance/42/metrics" and "/controller/instance/42" both give "42", and
        // "/controller/instance/" gives "".
        this.machineId = url.substring(CONTROLLER_URI_PREFIX_LENGTH, end < 0 ? url.length() : end);
    }

    /**
     * Reads the controller's answer to a request.
     */
    protected AControllerRequest(String responseBody, ILogger logger) throws ResponseReadException {
        super(readResponse(responseBody), logger);
        this.controllerHost = null;
        this.controllerPort = -1;
        this.machineId = null;
        // Checked after parsing; a missing status, or any value other than FAILURE, is accepted.
        String status = getValueForArgument(STATUS);
        if (FAILURE.equals(status)) {
            throw new ResponseReadException("The controller reported a failure: " + getValueForArgument(MESSAGE));
        }
    }

    protected AControllerRequest(IHttpExecutionResponse response, ILogger logger) throws ResponseReadException {
        // A null body is read as an empty string in readResponse.
        this(response.getResponseBody(), logger);
    }

    public String getMachineId() {
        return machineId;
    }

    /**
     * Never throws: a request that could not be sent gives a response marked with its exception.
     */
    public HttpExecutionResponse sendRequest() {
        // A client set on this request through getHttpClient takes precedence over the shared
        // default.
        SimpleHttpClientWrapper httpClient = getHttpClient() != null ? getHttpClient() : defaultHttpClient;
        if (httpClient == null) {
            return new HttpExecutionResponse(new IllegalStateException("No HTTP client is set up for the controller"));
        }
        HttpExecutionRequest request = new HttpExecutionRequest(HttpOperation.POST,
                (sslEnabled ? "https://" : "http://") + controllerHost + ":" + controllerPort + url);
        request.setBody(toXML(), CONTENT_TYPE);
        // The key is read once, so the null check and the header use the same value even if
        // registerAccountKey runs in between.
        String key = accountKey;
        if (accountAuthentication && key != null) {
            // The credential is "name:key" encoded as UTF-8 and then Base64; name "acct" with key
            // "k1" gives "Basic YWNjdDprMQ==".
            request.addHeader("Authorization", "Basic " + Base64.getEncoder()
                    .encodeToString((accountName + ":" + key).getBytes(StandardCharsets.UTF_8)));
        }
        return httpClient.execute(request);
    }

    /**
     * Builds the client every controller request uses unless it is given another one.
     *
     * @param accountAuthentication whether the requests authenticate (HTTP basic) with the account
     *                              name and the key given to {@link #registerAccountKey}
     * @param scheduler not needed by this client
     */
    public static SimpleHttpClientWrapper setupHttpClientWrapper(ControllerInfo controllerInfo, ILogger logger,
                                                                 boolean accountAuthentication, KeyStore keyStore,
                                                                 IAgentScheduledExecutorService scheduler,
                                                                 AsymmetricKeysStoreWrapper asymmetricKeysStore) {
        SimpleHttpClientWrapper httpClient;
        try {
            httpClient = new SimpleHttpClientWrapper(controllerInfo.getControllerHostName(), controllerInfo.getControllerPort(),
                    controllerInfo.isSslEnabled(), keyStore, asymmetricKeysStore, logger);
        } catch (GeneralSecurityException e) {
            // A keystore or key failure becomes an unchecked exception.
            throw new IllegalStateException("Could not set up the HTTP client for " + controllerInfo, e);
        }
        // These are assigned only after the client has been built, so a failed setup leaves the
        // previous default client and flags in place.
        AControllerRequest.sslEnabled = controllerInfo.isSslEnabled();
        AControllerRequest.accountAuthentication = accountAuthentication;
        defaultHttpClient = httpClient;
        return httpClient;
    }

    public static void registerAccountKey(String accountName, String accountKey) {
        AControllerRequest.accountName = accountName;
        AControllerRequest.accountKey = accountKey;
    }

    /**
     * Adds the value as XML (its Jackson XML form, null properties left out) below an argument
     * element named tag, with a name attribute unless name is null.
     */
    protected void addObjectArgument(String tag, String name, Object value) {
        try {
            // NON_NULL leaves null properties out, and the Base64 name processor lets names that
            // are not valid XML element names still be written.
            String xml = XML_MAPPER.writeValueAsString(value);
            // The mapper's text is parsed into its own DOM so that its root element can be passed
            // to addXMLArgument.
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            Element argument = addXMLArgument(tag, document.getDocumentElement());
            if (name != null) {
                argument.setAttribute(NAME, name);
            }
        } catch (Exception e) {
            // Failures are logged and swallowed: the argument is left out and the caller gets no
            // exception.
            logger.warn("Could not write " + value + " to the request", e);
        }
    }

    /**
     * Reads the XML value of an argument added by {@link #addObjectArgument}.
     */
    protected static <T> T readObjectArgument(Element argument, Class<T> type) throws IOException {
        Node value = argument.getFirstChild();
        // Skips text, whitespace and comment nodes to reach the first element child; any later
        // sibling elements are ignored.
        while (value != null && value.getNodeType() != Node.ELEMENT_NODE) {
            value = value.getNextSibling();
        }
        if (value == null) {
            throw new IOException("The argument " + argument.getNodeName() + " holds no XML value");
        }
        try {
            StringWriter writer = new StringWriter();
            // The element is serialized back to text because the mapper reads the value from a
            // string here.
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(value), new StreamResult(writer));
            return XML_MAPPER.readValue(writer.toString(), type);
        } catch (TransformerException e) {
            // Serialization failures become IOException, the same type the mapper's own read
            // failures use.
            throw new IOException(e);
        }
    }

    private static Document readRequest(HttpServletRequest request) throws RequestReadException {
        try {
            return parseDocument(request.getInputStream());
        } catch (IOException e) {
            throw new RequestReadException("Could not read the request " + request.getRequestURI(), e);
        }
    }

    private static Document readResponse(String responseBody) throws ResponseReadException {
        try {
            // A null body is parsed as an empty string.
            return parseDocument(new ByteArrayInputStream(
                    (responseBody == null ? "" : responseBody).getBytes(StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new ResponseReadException("Could not read the controller's answer", e);
        }
    }

    private static XmlMapper createXmlMapper() {
        XmlMapper mapper = new XmlMapper();
        mapper.setXmlNameProcessor(XmlNameProcessors.newBase64Processor());
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // Empty elements are read as null, matching the writer, which leaves null properties out
        // entirely.
        mapper.enable(FromXmlParser.Feature.EMPTY_ELEMENT_AS_NULL);
        // Objects with no properties are written as empty elements instead of failing.
        mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
        // Properties the target class does not have are ignored, so a document with extra fields
        // still reads.
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        return mapper;
    }
}
