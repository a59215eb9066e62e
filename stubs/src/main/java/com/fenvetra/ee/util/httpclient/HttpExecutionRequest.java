// Stand-in for the maker's HTTP client library, which cannot be had: one HTTP request to the controller.
package com.fenvetra.ee.util.httpclient;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.ToString;

/**
 * The url is either a full http(s) URL or a path that the client puts after the controller's base
 * URL.
 */
@Getter
@ToString(exclude = "body")
public class HttpExecutionRequest {

    private final HttpOperation operation;
    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private byte[] body;
    private String contentType;

    public HttpExecutionRequest(HttpOperation operation, String url) {
        this.operation = operation;
        this.url = url;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setBody(byte[] body, String contentType) {
        this.body = body;
        this.contentType = contentType;
    }

    public void setBody(String body, String contentType) {
        setBody(body.getBytes(StandardCharsets.UTF_8), contentType);
    }
}
