// Stand-in for the maker's utility library, which cannot be had: an XML document that could not be written.
package com.fenvetra.ee.util.xml;

public class XMLWriteException extends Exception {
    public XMLWriteException(String message, Throwable cause) {
        super(message, cause);
    }
}
