// Stand-in for the maker's HTTP client library, which cannot be had: the HTTP methods of the agent's requests.
package com.fenvetra.ee.util.httpclient;

public enum HttpOperation {
    POST,
    PUT,
    GET,
    DELETE
}
