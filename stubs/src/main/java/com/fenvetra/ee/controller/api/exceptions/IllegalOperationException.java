// Stand-in for the maker's controller API library, which cannot be had: an operation that could not be carried out.
package com.fenvetra.ee.controller.api.exceptions;

public class IllegalOperationException extends Exception {
    public IllegalOperationException(String message) {
        super(message);
    }
}
