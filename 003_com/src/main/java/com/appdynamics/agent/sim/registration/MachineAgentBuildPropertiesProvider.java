/*
 * Reads build.properties from the classpath root into an immutable string map, which
 * RegistrationModule adds to the initial machine properties. A read failure yields a one-entry map
 * whose build number is "unknown" instead of an exception.
 */
package com.appdynamics.agent.sim.registration;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Provider;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class MachineAgentBuildPropertiesProvider implements Provider<Map<String, String>> {
    private static final Logger log = LoggerFactory.getLogger(MachineAgentBuildPropertiesProvider.class);

    @Override
    public Map<String, String> get() {
        try (InputStream stream = getClass().getResourceAsStream("/build.properties")) {
            if (stream == null) {
                // A missing resource is turned into an IOException so it takes the same fallback
                // path as a failed read.
                throw new IOException("build.properties not found on classpath");
            }
            Properties properties = new Properties();
            properties.load(stream);
            ImmutableMap.Builder<String, String> mapBuilder = ImmutableMap.builder();
            for (String propertyName : properties.stringPropertyNames()) {
                mapBuilder.put(propertyName, properties.getProperty(propertyName));
            }

            return mapBuilder.build();
        } catch (IOException e) {
            // Only the message is logged; the exception itself is not passed to the logger.
            log.warn("Failed to read build properties");
            return ImmutableMap.of("AppDynamics|Agent|Build Number", "unknown");
        }
    }
}
