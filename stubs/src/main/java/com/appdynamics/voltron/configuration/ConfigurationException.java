// Stand-in for the maker's application framework library, which cannot be had: a configuration that could not be written or applied.
package com.appdynamics.voltron.configuration;

public class ConfigurationException extends Exception {

    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
