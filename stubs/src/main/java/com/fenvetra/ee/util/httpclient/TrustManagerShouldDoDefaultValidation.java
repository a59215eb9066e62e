// Stand-in for the maker's HTTP client library, which cannot be had: whether the JDK's default certificate checks also apply.
package com.fenvetra.ee.util.httpclient;

public enum TrustManagerShouldDoDefaultValidation {
    UNSPECIFIED
}
