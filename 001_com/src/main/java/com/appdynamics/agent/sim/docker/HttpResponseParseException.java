package com.appdynamics.agent.sim.docker;

/**
 * Raw HTTP response text that cannot be parsed.
 */
class HttpResponseParseException extends Exception {

    HttpResponseParseException(String message) {
        super(message);
    }
}
