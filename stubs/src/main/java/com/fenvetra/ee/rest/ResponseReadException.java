// Stand-in for the maker's REST request library, which cannot be had: a controller response that could not be read or reported a failure.
package com.fenvetra.ee.rest;

public class ResponseReadException extends Exception {

    public ResponseReadException(String message) {
        super(message);
    }

    public ResponseReadException(String message, Throwable cause) {
        super(message, cause);
    }
}
