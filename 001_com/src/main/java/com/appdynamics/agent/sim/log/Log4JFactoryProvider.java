/*
 * Guice provider that builds one Log4JLoggerFactory in its constructor from the bootstrap
 * configuration, the agent home directory and the agent config directory.
 */
package com.appdynamics.agent.sim.log;

import com.appdynamics.agent.sim.configuration.bootstrap.AgentConfigDir;
import com.appdynamics.agent.sim.configuration.bootstrap.AgentHomeDir;
import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.util.log4j.Log4JLoggerFactory;

public class Log4JFactoryProvider implements Provider<Log4JLoggerFactory>
{
    BootstrapConfiguration bootstrapConfiguration;
    private Log4JLoggerFactory loggerFactory;

    @Inject
    public Log4JFactoryProvider(BootstrapConfiguration bootstrapConfiguration, @AgentHomeDir String agentHomeDir, @AgentConfigDir String agentConfigDir)
    {
        this.loggerFactory = new Log4JLoggerFactory(bootstrapConfiguration, agentHomeDir, agentConfigDir);
    }

    @Override
    public Log4JLoggerFactory get()
    {
        // Returns the same instance on each call, so every injection shares one logger factory.
        return loggerFactory;
    }
}
