// Stand-in for the maker's agent configuration library, which cannot be had: a configuration that could not be read or written.
package com.fenvetra.ee.agent.configuration;

public class ConfigException extends Exception {

    public ConfigException(String message) {
        super(message);
    }

    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
