/*
 * Holds the names of the configuration and logging directories and files, and one static XML
 * identity manager that logs through this class's Log4j logger. Both accessors use that same
 * manager instance: one returns it as IIdentityManager, and the other reads an agent identity from
 * a stream.
 */
package com.fenvetra.ee.agent.systemagent.config;

import com.fenvetra.ee.agent.configuration.identity.AgentIdentity;
import com.fenvetra.ee.agent.configuration.identity.IIdentityManager;
import com.fenvetra.ee.agent.configuration.identity.XMLIdentityManager;
import com.fenvetra.ee.agent.configuration.impl.ConfigException;
import com.fenvetra.ee.util.log4j.Log4JLogger;

import java.io.File;
import java.io.InputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Configuration {

    private static final Logger logger = LogManager.getLogger(Configuration.class.getName());
    public static final String CONFIG_DIRECTORY = "conf";
    public static final String LOGGING_DIRECTORY = "logging";
    /**
     * Built from the platform separator, so on Unix-like systems this is "conf/logging".
     */
    public static final String LOGGING_CONFIG_DIRECTORY = CONFIG_DIRECTORY + File.separator + LOGGING_DIRECTORY;
    public static final String LOGGING_CONFIG_FILE = "log4j.xml";
    /**
     * Created once when the class loads and shared by every caller of both accessors.
     */
    private static XMLIdentityManager xmlConfigManager = new XMLIdentityManager(new Log4JLogger(logger));
    
    

    public static IIdentityManager getConfigManager() {
        return xmlConfigManager;
    }
    
    public static AgentIdentity getAgentIdentity(InputStream in) throws ConfigException
    {
    	// The stream is parsed by the shared manager, and a ConfigException reaches the caller
    	// unchanged.
    	return xmlConfigManager.getAgentIdentity(in);
    }
}
