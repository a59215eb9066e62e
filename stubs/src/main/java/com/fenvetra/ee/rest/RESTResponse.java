// Stand-in for the maker's REST request library, which cannot be had: the agent's answer to a request it served.
package com.fenvetra.ee.rest;

import com.fenvetra.ee.util.logging.ILogger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

/**
 * An argument document with {@link RESTTagNames#STATUS} and {@link RESTTagNames#MESSAGE}; a failure
 * also has HTTP status 500.
 */
public class RESTResponse {

    private RESTResponse() {
    }

    public static void sendSuccessResponse(HttpServletResponse response, String message, ILogger logger) throws IOException {
        send(response, HttpServletResponse.SC_OK, RESTTagNames.SUCCESS, message, logger);
    }

    public static void sendFailureResponse(HttpServletResponse response, String message, ILogger logger) throws IOException {
        send(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, RESTTagNames.FAILURE, message, logger);
    }

    private static void send(HttpServletResponse response, int httpStatus, String status, String message, ILogger logger) throws IOException {
        RESTRequest answer = new RESTRequest(logger) {
        };
        answer.addArgumentWithNoAttributes(RESTTagNames.STATUS, status);
        answer.addArgumentWithNoAttributes(RESTTagNames.MESSAGE, message);
        if (logger.isDebugEnabled()) {
            logger.debug("Answering [" + status + "] " + message);
        }
        byte[] body = answer.toXML().getBytes(StandardCharsets.UTF_8);
        response.setStatus(httpStatus);
        response.setContentType(RESTTagNames.CONTENT_TYPE);
        response.setContentLength(body.length);
        response.getOutputStream().write(body);
        response.getOutputStream().flush();
    }
}
