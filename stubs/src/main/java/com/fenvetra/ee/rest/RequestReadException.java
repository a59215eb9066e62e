// Stand-in for the maker's REST request library, which cannot be had: a request document that could not be read.
package com.fenvetra.ee.rest;

public class RequestReadException extends Exception {

    public RequestReadException(String message) {
        super(message);
    }

    public RequestReadException(String message, Throwable cause) {
        super(message, cause);
    }
}
