// Stand-in for the maker's credential store library, which cannot be had: a value that could not be decrypted.
package com.fenvetra.ee.util.security.credentialstore.exception;

public class CryptoOperationFailureException extends Exception {
    public CryptoOperationFailureException(String message, Throwable cause) {
        super(message, cause);
    }
}
