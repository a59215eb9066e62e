// Stand-in for the maker's agent configuration library, which cannot be had: a configuration that could not be read or written.
package com.fenvetra.ee.agent.configuration.impl;

/**
 * The name the current code uses; older code catches the parent.
 */
public class ConfigException extends com.fenvetra.ee.agent.configuration.ConfigException {

    public ConfigException(String message) {
        super(message);
    }

    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
