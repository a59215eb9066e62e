/*
 * Checks how raw reply text is parsed. A 200 reply gives an empty Optional. An error status gives
 * a Feign Response with its status, reason, headers and body. Malformed text throws
 * HttpResponseParseException. UnixSocketHttpUtils builds on the parser and DockerErrorDecoder:
 * JSON error bodies become RestException, other content types become NonRestException, a whole
 * stream is read into one string, and a failed connection comes back as WebServiceException.
 */
package com.appdynamics.agent.sim.docker;

import com.appdynamics.voltron.rest.client.NonRestException;
import com.appdynamics.voltron.rest.utils.RestException;
import feign.Response;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * How a raw engine reply read from the unix socket becomes a result or an error.
 */
class HttpRawResponseParserTest {

    private final HttpRawResponseParser parser = new HttpRawResponseParser();

    @Test
    void successIsLeftAloneAndAnErrorBecomesAResponse() throws Exception {
        // A 200 status gives an empty Optional even with headers and a body, so the caller sees no
        // error to handle.
        assertFalse(parser.parseRawHttpResponseWithError("HTTP/1.0 200 OK\r\nX: y\r\n\r\n{}").isPresent());

        // Api-Version arrives twice with the same value but is expected once, so repeated
        // identical values collapse to one; "Via: a:80" keeps "a:80", so only the first colon
        // splits name from value.
        Response error = parser.parseRawHttpResponseWithError("HTTP/1.0 404 Not Found\r\n"
                + "Content-Type: application/json\r\nApi-Version: 1.43\r\nApi-Version: 1.43\r\nVia: a:80\r\n\r\n"
                + "{\"message\":\"No such container: x\"}").get();
        assertEquals(404, error.status());
        assertEquals("Not Found", error.reason());
        assertEquals(List.of("1.43"), List.copyOf(error.headers().get("Api-Version")));
        assertEquals(List.of("a:80"), List.copyOf(error.headers().get("Via")));
        // The body is exactly the text after the blank line, read back as bytes.
        assertEquals("{\"message\":\"No such container: x\"}", new String(error.body().asInputStream().readAllBytes()));
    }

    @Test
    void malformedRepliesAreRefused() {
        // Each reply breaks one rule: no blank line before the body, a body holding its own blank
        // line, no reason phrase, a non-numeric status, a header without a colon, an empty header
        // name, an empty header value; bare \n line ends are otherwise accepted like \r\n.
        for (String reply : List.of("HTTP/1.0 404 Not Found\r\n{}", "HTTP/1.0 404 Not Found\n\n{\n\n}",
                "HTTP/1.0 404\n\n{}", "HTTP/1.0 abc Not Found\n\n{}", "HTTP/1.0 404 Not Found\nno-colon\n\n{}",
                "HTTP/1.0 500 Oops\n: v\n\n{}", "HTTP/1.0 500 Oops\nName:\n\n{}")) {
            // The reply is passed as the assertion message, so a failure names the reply that was
            // let through.
            assertThrows(HttpResponseParseException.class, () -> parser.parseRawHttpResponseWithError(reply), reply);
        }
    }

    @Test
    void errorsAreDecodedByTheirContentTypeAndEveryFailureIsWrapped() throws Exception {
        // The supplier gives a socket path that the test expects to fail, so the GET below cannot
        // connect.
        UnixSocketHttpUtils utils = new UnixSocketHttpUtils(new AfUnixSocketFactory(), () -> "unix:///nowhere/docker.sock", new DockerErrorDecoder());
        // A lower-case content-type with a charset parameter still counts as JSON, and the message
        // joins "HTTP ", status, reason and body.
        RestException rest = assertThrows(RestException.class, () -> utils.checkHttpHeaderForError(
                "HTTP/1.0 409 Conflict\ncontent-type: application/json; charset=utf-8\n\n{\"message\":\"not running\"}", "/x"));
        assertEquals("HTTP 409 Conflict: {\"message\":\"not running\"}", rest.getMessage(true));
        assertThrows(NonRestException.class, () -> utils.checkHttpHeaderForError(
                "HTTP/1.0 500 Server Error\nContent-Type: text/plain\n\noops", "/x"));
        // A 204 reply returns normally with nothing thrown.
        utils.checkHttpHeaderForError("HTTP/1.0 204 No Content\n\n", "/x");

        // readResponse returns the stream's text unchanged, and an empty stream gives an empty
        // Optional rather than an empty string.
        assertEquals("HTTP/1.0 200 OK\n\n[]", utils.readResponse(new ByteArrayInputStream(
                "HTTP/1.0 200 OK\n\n[]".getBytes(StandardCharsets.UTF_8))).get());
        assertFalse(utils.readResponse(new ByteArrayInputStream(new byte[0])).isPresent());
        assertThrows(javax.xml.ws.WebServiceException.class, () -> utils.getResponseForRequestedUrl("GET", "/info"));
        // POST gets UnsupportedOperationException instead of the wrapped connection failure that
        // GET gets.
        assertThrows(UnsupportedOperationException.class, () -> utils.getResponseForRequestedUrl("POST", "/info"));
    }
}
