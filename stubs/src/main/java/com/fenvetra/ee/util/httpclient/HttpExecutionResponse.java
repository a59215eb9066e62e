// Stand-in for the maker's HTTP client library, which cannot be had: the controller's answer to one request, or the error that prevented it.
package com.fenvetra.ee.util.httpclient;

import com.fenvetra.ee.util.spi.IHttpExecutionResponse;

import lombok.Getter;
import lombok.ToString;

/**
 * Any status outside 2xx is not OK; a request that failed with an exception has status 0.
 */
@Getter
@ToString
public class HttpExecutionResponse implements IHttpExecutionResponse {

    private final int statusCode;
    private final String responseBody;
    private final boolean exceptionHappened;
    private final String exceptionMessage;

    public HttpExecutionResponse(int statusCode, String responseBody) {
        this.statusCode = statusCode;
        this.responseBody = responseBody;
        this.exceptionHappened = false;
        this.exceptionMessage = null;
    }

    public HttpExecutionResponse(Throwable exception) {
        this.statusCode = 0;
        this.responseBody = null;
        this.exceptionHappened = true;
        this.exceptionMessage = String.valueOf(exception);
    }

    @Override
    public boolean isStatusNotOk() {
        return statusCode < 200 || statusCode >= 300;
    }
}
