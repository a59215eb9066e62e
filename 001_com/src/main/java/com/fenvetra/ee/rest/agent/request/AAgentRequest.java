/*
 * Builds agent requests either empty, ready to be filled, or parsed from a request body. Two body
 * sources are read: an HttpExecutionRequest, whose url is kept, and a servlet request, whose
 * request URI is kept. Each source is parsed by parseDocument, and an IOException becomes a
 * RequestReadException that names the request.
 */
package com.fenvetra.ee.rest.agent.request;

import com.fenvetra.ee.rest.RESTRequest;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.util.httpclient.HttpExecutionRequest;
import com.fenvetra.ee.util.logging.ILogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;

/**
 * A request for the agent: an argument document sent to the agent's url.
 */
public abstract class AAgentRequest extends RESTRequest {

    /**
     * @param machineId the agent's machine; the url the request is sent to names the agent
     */
    public AAgentRequest(long machineId, ILogger logger) {
        super(logger);
    }

    public AAgentRequest(HttpExecutionRequest request, ILogger logger) throws RequestReadException {
        super(read(request), logger);
        // The url is set after super returns, because the superclass constructor takes only the
        // parsed document and the logger.
        this.url = request.getUrl();
    }

    protected AAgentRequest(ILogger logger) {
        super(logger);
    }

    protected AAgentRequest(HttpServletRequest request, ILogger logger) throws RequestReadException {
        super(read(request), logger);
        this.url = request.getRequestURI();
    }

    private static Document read(HttpExecutionRequest request) throws RequestReadException {
        try {
            // A null body is read from an empty byte array, so the stream is never built over
            // null.
            return parseDocument(new ByteArrayInputStream(request.getBody() == null ? new byte[0] : request.getBody()));
        } catch (IOException e) {
            throw new RequestReadException("Could not read the request " + request.getUrl(), e);
        }
    }

    private static Document read(HttpServletRequest request) throws RequestReadException {
        try {
            // The servlet input stream is read directly, so the body must not have been consumed
            // before this constructor runs.
            return parseDocument(request.getInputStream());
        } catch (IOException e) {
            throw new RequestReadException("Could not read the request " + request.getRequestURI(), e);
        }
    }
}
