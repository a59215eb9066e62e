package com.fenvetra.ee.agent.systemagent.handler;

import com.fenvetra.ee.util.httpclient.HttpOperation;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles the requests whose URI starts with its context path.
 */
public interface IRequestHandler {

    void handleRequest(String uri, HttpServletRequest request, HttpOperation operation, HttpServletResponse response)
            throws HandlerException, IOException;

    String getContextForRequests();
}
