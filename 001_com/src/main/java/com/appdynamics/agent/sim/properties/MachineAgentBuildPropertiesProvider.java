/*
 * Supplies the build properties read from the classpath file as an immutable map. When the file is
 * missing or cannot be read, a single build number entry set to "unknown" is returned instead.
 */
package com.appdynamics.agent.sim.properties;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Provider;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import lombok.extern.slf4j.Slf4j;

@Slf4j
class MachineAgentBuildPropertiesProvider implements Provider<Map<String, String>> {

    private static final String UNKNOWN_BUILD_NUMBER = "unknown";

    @Override
    public Map<String, String> get() {
        // The map is rebuilt and the file reread on every get() call.
        ImmutableMap.Builder<String, String> propertyBuilder = ImmutableMap.builder();
        // Add the build properties
        propertyBuilder.putAll(getBuildProperties());

        return propertyBuilder.build();
    }

    /**
     * Read the build.properties
     *
     * @return {@link Map<String, String>}
     */
    private Map<String, String> getBuildProperties() {
        String buildFile = "/build.properties";

        // The leading slash resolves from the classpath root; the resource yields null if absent,
        // handled just below.
        try (InputStream stream = this.getClass().getResourceAsStream(buildFile)) {
            if (stream == null) {
                log.warn("Failed to read build properties");
                // Same one-entry fallback as on a read error, so callers always get a build number
                // key.
                return Collections.singletonMap("AppDynamics|Agent|Build Number", UNKNOWN_BUILD_NUMBER);
            }
            Properties properties = new Properties();
            properties.load(stream);

            Map<String, String> propertyMap = new HashMap<>();

            // stringPropertyNames skips entries whose key or value is not a String. For example, a
            // file with "a=1" and "b=2" yields a two-entry map.
            for (String propertyName : properties.stringPropertyNames()) {
                propertyMap.put(propertyName, properties.getProperty(propertyName));
            }

            return propertyMap;

        } catch (IOException e) {
            // A failure partway through loading discards all entries read so far.
            log.warn("Failed to read build properties");
            return Collections.singletonMap("AppDynamics|Agent|Build Number", UNKNOWN_BUILD_NUMBER);
        }
    }
}
