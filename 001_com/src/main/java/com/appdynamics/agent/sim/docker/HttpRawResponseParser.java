/*
 * Parses raw HTTP response text and builds a Feign Response only when the status is not 2xx.
 * Carriage returns are removed, then the text is split on blank lines into exactly two blocks,
 * head and body. The head is split into a status line and header lines, and the code is parsed
 * from the status line. A 2xx code returns absent. Otherwise parseResponseHeadersMap collects the
 * headers and everything is packed into a Response. Malformed input raises
 * HttpResponseParseException, whose message shows at most the first 200 characters.
 */
package com.appdynamics.agent.sim.docker;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableMap;

import feign.Request;
import feign.Response;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

class HttpRawResponseParser {

    private static final Splitter SPLITTER_LINE = Splitter.on("\n");
    private static final Splitter SPLITTER_EMPTY_LINE = Splitter.on("\n\n");
    private static final Splitter SPLITTER_SPACE = Splitter.on(" ");
    private static final Splitter SPLITTER_COLON = Splitter.on(":");

    private static final int NUM_RESPONSE_TOKENS = 2; // expected number of tokens in response (status line and headers + body)

    private static final int NUM_STATUS_LINE_TOKENS = 3; // expected number of tokens in status
    private static final int NUM_HEADER_TOKENS = 2; // expected number of tokens in headers

    private static final int NUM_CHAR_FOR_EXCEPTION = 200;

    public Optional<Response> parseRawHttpResponseWithError(@NonNull String response) throws HttpResponseParseException {
        // answer we want to produce
        int code;
        String reason;
        String body;
        Map<String,Collection<String>> headersMap;

        // remove carriage returns
        String responseWithUnifiedLineSeparator = response.replaceAll("\\r", "");
        String responseSample = responseWithUnifiedLineSeparator.substring(0, Math.min(responseWithUnifiedLineSeparator.length(), NUM_CHAR_FOR_EXCEPTION)); // beginning of response for exception

        // split response into two parts: status line + headers and response body
        List<String> responseTokens = SPLITTER_EMPTY_LINE.trimResults().splitToList(responseWithUnifiedLineSeparator);
        // No blank line, or more than one, fails here. That includes a body that itself contains
        // an empty line.
        if (responseTokens.size() != NUM_RESPONSE_TOKENS) {
            throw new HttpResponseParseException("Invalid number of blocks in response: " + responseSample);
        }

        // split first part into status line and headers
        String statusLineAndHeaders = responseTokens.get(0);
        List<String> statusLineAndHeadersList = SPLITTER_LINE.trimResults().splitToList(statusLineAndHeaders);
        if (statusLineAndHeadersList.isEmpty()) {
            throw new HttpResponseParseException("No status line or headers found in response: " + responseSample);
        }

        // parse status line
        String statusLine = statusLineAndHeadersList.get(0);
        // limit(3) keeps a multi-word reason whole: "HTTP/1.1 404 Not Found" gives [HTTP/1.1, 404,
        // Not Found]. A status line with no reason phrase gives two tokens and is rejected.
        List<String> statusTokens = SPLITTER_SPACE.limit(NUM_STATUS_LINE_TOKENS).trimResults().splitToList(statusLine);
        if (statusTokens.size() != NUM_STATUS_LINE_TOKENS) {
            throw new HttpResponseParseException("Invalid status line : " + responseSample);
        }

        // status code
        try {
            code = Integer.parseInt(statusTokens.get(1));
        } catch (Exception e) {
            throw new HttpResponseParseException("Invalid status code with exception: " + e.getMessage());
        }
        // A 2xx code returns before any header parsing, so headers of successful responses are
        // never checked.
        if (code >= 200 && code < 300) {
            // signal that the original response is ok
            return Optional.absent();
        }
        // reason
        reason = statusTokens.get(2);

        // headers
        try {
            headersMap = parseResponseHeadersMap(statusLineAndHeadersList.subList(1, statusLineAndHeadersList.size()));
        } catch(Throwable e) {
            throw new HttpResponseParseException("Error parsing response headers: " + e.getMessage());
        }

        // body
        body = responseTokens.get(1); // raw body without header parsing

        Response responseObj = Response.builder()
                .status(code)
                .reason(reason)
                .headers(headersMap)
                .body(body.getBytes())
                .request(Request.create(Request.HttpMethod.GET, "docker", Collections.<String, Collection<String>>emptyMap(), new byte[0], null))
                .build();

        return Optional.of(responseObj);
    }

    @VisibleForTesting
    Map<String,Collection<String>> parseResponseHeadersMap(List<String> headers) throws HttpResponseParseException {
        Map<String,Collection<String>> headersMap = new HashMap<>();
        for (String header : headers) {
            // limit(2) splits at the first colon only, so "Host: localhost:2375" keeps
            // "localhost:2375" as the value. A line without a colon yields one token and is
            // rejected.
            List<String> headerTokens = SPLITTER_COLON.limit(NUM_HEADER_TOKENS).trimResults().splitToList(header);
            if (headerTokens.size() != NUM_HEADER_TOKENS) {
                throw new HttpResponseParseException("Invalid header: " + header);
            }
            String headerName = headerTokens.get(0);
            if (headerName.isEmpty()) {
                throw new HttpResponseParseException("Missing header name: " + header);
            }
            String headerValue = headerTokens.get(1);
            if (headerValue.isEmpty()) {
                throw new HttpResponseParseException("Missing header value: " + header);
            }
            // Repeated header names collect into one HashSet, so equal values collapse and value
            // order is lost. Names are case-sensitive keys here, so Content-Type and content-type
            // stay separate entries.
            Collection<String> headerValues = headersMap.get(headerName);
            if (headerValues == null) {
                headerValues = new HashSet<>();
                headersMap.put(headerName, headerValues);
            }
            headerValues.add(headerValue);
        }
        // The copy makes the map immutable, but each value is still the HashSet built above.
        return ImmutableMap.copyOf(headersMap);
    }
}
