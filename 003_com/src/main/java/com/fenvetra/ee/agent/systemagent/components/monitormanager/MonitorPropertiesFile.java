package com.fenvetra.ee.agent.systemagent.components.monitormanager;

import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfigurationModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The optional "monitor.properties" of a monitor, read from the monitor's directory under
 * "<agent home>/monitors". Its entries become the arguments of the monitor's tasks.
 */
public class MonitorPropertiesFile {

    static final String MONITORS_DIR = "monitors";
    static final String PROPERTIES_FILE = "monitor.properties";

    private final Map<String, String> properties = new HashMap<String, String>();

    /**
     * @throws IOException when the file is missing or cannot be read
     */
    public MonitorPropertiesFile(String monitorDirName) throws IOException {
        File propertiesFile = new File(BootstrapConfigurationModule.getAgentHomeDir() + File.separator + MONITORS_DIR
                + File.separator + monitorDirName, PROPERTIES_FILE);
        Properties fileProperties = new Properties();
        try (InputStream in = new FileInputStream(propertiesFile)) {
            fileProperties.load(in);
        }
        for (String name : fileProperties.stringPropertyNames()) {
            properties.put(name, fileProperties.getProperty(name));
        }
    }

    public Map<String, String> getProperties() {
        return properties;
    }
}
