// Stand-in for the maker's REST framework library, which cannot be had: the error a REST call answered with a JSON body.
package com.appdynamics.voltron.rest.utils;

public class RestException extends RuntimeException {
    private final int status;
    private final String reason;
    private final String body;

    public RestException(int status, String reason, String body, boolean writableStackTrace) {
        super(null, null, true, writableStackTrace);
        this.status = status;
        this.reason = reason;
        this.body = body;
    }

    /**
     * @param withBody whether the response body follows the status line
     */
    public String getMessage(boolean withBody) {
        String statusLine = "HTTP " + status + (reason == null ? "" : " " + reason);
        if (withBody && body != null && !body.isEmpty()) {
            return statusLine + ": " + body;
        }
        return statusLine;
    }

    @Override
    public String getMessage() {
        return getMessage(false);
    }
}
