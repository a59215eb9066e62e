/*
 * Performs a minimal HTTP/1.0 GET against the Docker engine over a unix socket and returns the
 * JSON body. The socket path comes from the injected URL supplier, a raw request line is written,
 * and the whole reply is read until end of stream. The raw reply is checked for an HTTP error
 * through HttpRawResponseParser and the injected Feign ErrorDecoder. Everything before the first
 * '{' or '[' is then dropped. Each call opens and closes its own socket, and any failure is
 * rethrown as WebServiceException.
 */
package com.appdynamics.agent.sim.docker;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.inject.Inject;

import feign.Response;
import feign.codec.ErrorDecoder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.xml.ws.WebServiceException;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.IOUtils;

/**
 * Sends a request on a unix socket and returns the response.
 */
@Slf4j
class UnixSocketHttpUtils {

    /**
     * Required prefix of the supplier's URL; the rest is taken as the socket file path.
     */
    static final String UNIX_SOCKET_SPEC = "unix://";
    static final String GET_METHOD = "GET";

    /**
     * '{' and '[' serve both to detect that a reply carries JSON and to find where the body
     * starts.
     */
    private static final String RESPONSE_START_OBJECT = "{";
    private static final String RESPONSE_START_ARRAY = "[";
    /**
     * Size in chars of each read chunk; replies longer than this are gathered over several reads.
     */
    private static final int BUFFER_SIZE = 8 * 1024;
    /**
     * Milliseconds allowed for the connect step only; reads use the socket's own timeout settings.
     */
    private static final int SOCKET_TIMEOUT = 5000;

    private final UnixSocketFactory unixSocketFactory;
    private final Supplier<String> dockerUrlSupplier;
    private final ErrorDecoder errorDecoder;

    @Inject
    UnixSocketHttpUtils(
            UnixSocketFactory unixSocketFactory,
            @DockerEngine Supplier<String> dockerUrlSupplier,
            @DockerFeign ErrorDecoder errorDecoder) {
        this.unixSocketFactory = unixSocketFactory;
        this.dockerUrlSupplier = dockerUrlSupplier;
        this.errorDecoder = errorDecoder;
    }

    /**
     * Checks the method, sends the request, reads and checks the reply, and always closes the
     * socket in finally, even when sending or reading throws.
     */
    Optional<String> getResponseForRequestedUrl(@NonNull String requestMethod, String url) {

        // only GET requests are supported
        if (!GET_METHOD.equalsIgnoreCase(requestMethod)) {
            throw new UnsupportedOperationException("Request method " + requestMethod + " is not supported on "
                    + "UNIX sockets. Only 'GET' is supported.");
        }

        Optional<String> result;
        Socket socket = null;
        try {
            socket = this.sendRequest(requestMethod, url);
            result = this.readResponse(socket, url);
        } catch (Exception e) {
            String message = "Failed to get a response from " + url + " using a " + requestMethod
                    + " request.  The error encountered is: " + e;
            throw new WebServiceException(message);
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    // ignore issues closing socket
                }
            }
        }
        return result;
    }

    /**
     * Sends web request to given socket, returned when sent without causing exceptions.
     */
    private Socket sendRequest(String requestMethod, String url) throws IOException {
        // Either returns a connected socket with the request written, or closes it and rethrows,
        // so the caller never gets a half-open socket.
        Socket socket = this.unixSocketFactory.newInstance();
        try {
            File socketFile = new File(this.getDockerSocketFile());

            // connect to the socket with timeout
            socket.connect(this.unixSocketFactory.newAddress(socketFile), SOCKET_TIMEOUT);

            // send request to socket.
            OutputStream os = socket.getOutputStream();
            // The writer is flushed but not closed: closing it would close the socket's output
            // stream, and with it the socket, before the reply is read.
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
            writer.write(decorateUrlWithHttpHeader(requestMethod, url));
            writer.flush();
        } catch (IOException | RuntimeException e) {
            IOUtils.closeQuietly(socket);
            throw e;
        }

        return socket;
    }

    /**
     * Reads the HTTP response from the docker socket and fails on an HTTP error.  Returns absent if
     * nothing was read or the response contains no JSON body.
     */
    private Optional<String> readResponse(Socket socket, String url) throws Exception {
        // The HTTP status is checked before looking for JSON, so an error reply throws even when
        // its body holds JSON.
        Optional<String> responseOpt = this.readResponse(socket.getInputStream());
        if (responseOpt.isPresent()) {
            String response = responseOpt.get();

            checkHttpHeaderForError(response, url);

            // The marker may appear anywhere in the reply, headers included.
            if (response.contains(RESPONSE_START_OBJECT) || response.contains(RESPONSE_START_ARRAY)) {
                return Optional.of(removeHttpHeader(response));
            }
            log.trace("Invalid response encountered from unix socket: " + response);
        }
        return Optional.absent();
    }

    @VisibleForTesting
    void checkHttpHeaderForError(String response, String urlForDebugging) throws Exception {
        // A present parse result is treated as an error reply and converted by the ErrorDecoder
        // into the exception thrown; absent returns normally.
        HttpRawResponseParser responseParser = new HttpRawResponseParser();
        Optional<Response> responseOptional = responseParser.parseRawHttpResponseWithError(
                response);
        if (!responseOptional.isPresent()) {
            return;
        }
        throw this.errorDecoder.decode(urlForDebugging, responseOptional.get());
    }

    @VisibleForTesting
    Optional<String> readResponse(InputStream inputStream) throws IOException {
        // Reads until read returns -1. With HTTP/1.0 the engine closes the connection after the
        // reply, which ends the stream. A stream that ends at once gives absent rather than an
        // empty string.
        try (InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
            char[] buffer = new char[BUFFER_SIZE];
            int bytesRead = inputStreamReader.read(buffer);
            if (bytesRead < 0) {
                return Optional.absent();
            }
            StringBuilder contents = new StringBuilder();
            while (bytesRead > 0) {
                contents.append(buffer, 0, bytesRead);
                bytesRead = inputStreamReader.read(buffer);
            }
            return Optional.of(contents.toString());
        }
    }

    private String decorateUrlWithHttpHeader(String requestMethod, String url) {
        // For example GET and /info give "GET /info HTTP/1.0\r\n\n".
        return requestMethod + " " + url + " HTTP/1.0\r\n\n";
    }

    /**
     * Strips the HTTP header from the response.
     *
     * Assumes the first instance of an object or array (starting with "{" or "[") starts the JSON body.
     */
    private String removeHttpHeader(String msg) {
        // The earlier of the two markers wins. For "HTTP/1.0 200 OK\r\n...\r\n[{"Id":"a"}]", '['
        // comes before '{', so the result is [{"Id":"a"}].
        int objectStart = msg.indexOf(RESPONSE_START_OBJECT);
        int arrayStart = msg.indexOf(RESPONSE_START_ARRAY);
        String jsonStr;
        if (objectStart >= 0 && arrayStart >= 0) {
            jsonStr = msg.substring(Math.min(objectStart, arrayStart));
        } else if (objectStart >= 0) {
            jsonStr = msg.substring(objectStart);
        } else if (arrayStart >= 0) {
            jsonStr = msg.substring(arrayStart);
        } else {
            // Not reached from readResponse, which checks that a marker is present before calling
            // this.
            log.warn("Neither '{' nor '[' found in response, returning original message");
            return msg;
        }
        return jsonStr;
    }

    private String getDockerSocketFile() {
        String url = this.dockerUrlSupplier.get();
        if (!url.startsWith(UNIX_SOCKET_SPEC)) {
            throw new WebServiceException("Invalid protocol specified for unix socket.  Must start with '"
                    + UNIX_SOCKET_SPEC + "' - " + url);
        }
        String socketFileName = url.substring(UNIX_SOCKET_SPEC.length());
        File socketFile = new File(socketFileName);
        if (!socketFile.exists()) {
            throw new WebServiceException("Cannot connect to Docker.  The unix socket file "
                    + socketFileName + " does not exist.  Please provide a valid file to access.");
        }
        return socketFileName;
    }
}
