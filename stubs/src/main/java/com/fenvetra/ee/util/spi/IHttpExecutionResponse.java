// Stand-in for the maker's utility library, which cannot be had: the outcome of one HTTP exchange with the controller.
package com.fenvetra.ee.util.spi;

public interface IHttpExecutionResponse {
    String getResponseBody();

    boolean isExceptionHappened();

    boolean isStatusNotOk();

    String getExceptionMessage();
}
