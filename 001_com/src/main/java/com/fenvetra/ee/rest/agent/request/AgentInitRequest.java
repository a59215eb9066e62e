/*
 * On the agent side, an AgentInitRequest read from an incoming servlet request exposes the
 * controller's identity through getters, each looking up one named argument. To answer, the agent
 * creates an empty request with the logger-only constructor, adds bound-ip arguments from its live
 * network interfaces with setBoundIPs, and writes the document to the servlet response as UTF-8
 * XML with writeToResponse. The getters and setBoundIPs work on the same argument list, keyed by
 * the public name constants.
 */
package com.fenvetra.ee.rest.agent.request;

import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.util.logging.ILogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The controller's identity push to an agent (controller-host, controller-port, instance-id,
 * user-name, password); the agent answers with the same type listing its addresses (bound-ip).
 */
public class AgentInitRequest extends AAgentRequest {

    public static final String CONTROLLER_HOST = "controller-host";
    public static final String CONTROLLER_PORT = "controller-port";
    public static final String INSTANCE_ID = "instance-id";
    public static final String USER_NAME = "user-name";
    public static final String PASSWORD = "password";
    public static final String BOUND_IP = "bound-ip";

    public AgentInitRequest(HttpServletRequest request, ILogger logger) throws RequestReadException {
        super(request, logger);
    }

    public AgentInitRequest(ILogger logger) {
        super(logger);
    }

    public String getControllerHost() {
        return getValueForArgument(CONTROLLER_HOST);
    }

    public String getControllerPort() {
        return getValueForArgument(CONTROLLER_PORT);
    }

    public String getInstanceID() {
        return getValueForArgument(INSTANCE_ID);
    }

    public String getUserName() {
        return getValueForArgument(USER_NAME);
    }

    public String getPassword() {
        return getValueForArgument(PASSWORD);
    }

    /**
     * Adds every address of the network interfaces that are up, loopback excepted.
     */
    public void setBoundIPs() throws IOException {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Interfaces that are down, and loopback, are skipped; every other interface
                // contributes all of its addresses, IPv4 and IPv6 alike.
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    addArgumentWithNoAttributes(BOUND_IP, address.getHostAddress());
                }
            }
        } catch (SocketException e) {
            // SocketException is already an IOException; wrapping it only adds context to the
            // message.
            throw new IOException("Could not list the network interfaces", e);
        }
    }

    public void writeToResponse(HttpServletResponse response) throws IOException {
        // Encoding comes first so that Content-Length counts bytes, not characters; a value with
        // non-ASCII text makes the two differ.
        byte[] body = toXML().getBytes(StandardCharsets.UTF_8);
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType(CONTENT_TYPE);
        response.setContentLength(body.length);
        response.getOutputStream().write(body);
        // Flushing pushes the body out before the servlet container finishes the response.
        response.getOutputStream().flush();
    }
}
